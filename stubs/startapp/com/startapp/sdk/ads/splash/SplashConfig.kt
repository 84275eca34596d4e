// Stand-in for the StartApp ad SDK's splash settings: holds the theme that the stand-in splash ignores.
package com.startapp.sdk.ads.splash

class SplashConfig {
    enum class Theme { GLOOMY }

    private var splashTheme: Theme? = null

    fun setTheme(theme: Theme): SplashConfig {
        splashTheme = theme
        return this
    }

    companion object {
        @JvmStatic fun getDefaultSplashConfig() = SplashConfig()
    }
}
