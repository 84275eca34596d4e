// Stand-in for the StartApp ad SDK's splash settings: the stand-in splash shows nothing, so the theme is not kept.
package com.startapp.sdk.ads.splash

class SplashConfig {
    enum class Theme { GLOOMY }

    fun setTheme(theme: Theme) = this

    companion object {
        @JvmStatic fun getDefaultSplashConfig() = SplashConfig()
    }
}
