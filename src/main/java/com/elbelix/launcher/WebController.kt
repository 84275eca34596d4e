/*
 * Loads the theme catalogue on a single background thread and parses it for AppController, always
 * reporting through the WebCallback on that thread. The network is used only when connected and
 * more than five minutes have passed since the last successful fetch in this process. Otherwise,
 * or when the fetch comes back blank, the cached contents.json is read. prepare decodes the Base64
 * header into the target package and action, then builds the theme list.
 */
package com.elbelix.launcher

import android.content.Context
import android.util.Base64

import com.elbelix.launcher.model.App

import java.io.File
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

object WebController {
    /**
     * Empty until a header parses, and read by AppController.action.
     */
    var APP_PACKNAME = ""
    var APP_ACTION = ""

    /**
     * Each call shuts down the previous executor, which lets its running task finish, and starts a
     * new one.
     */
    private var service: ExecutorService? = null
    /**
     * Kept in memory only, so the first call after process start fetches if the device is
     * connected.
     */
    private var loadTime: Long = 0

    fun call(context: Context, webCallback: WebCallback){
        service?.shutdown()
        service = Executors.newSingleThreadExecutor()
        service?.submit {
            try {
                var result = ""

                //cache
                val cjson = File(context.cacheDir, "contents.json")

                if ((System.currentTimeMillis() - loadTime) > (1000 * 60 * 5) && connected(context)) {
                    // The URL can be overridden by a system property. Any fetch error becomes an
                    // empty string, so the cache is used.
                    val json = try { URL(System.getProperty("catalogue.url", "https://203.0.113.10/contents.json")).readText() } catch (e: Exception) { "" }
                    if (json.isNotBlank()){
                        loadTime = System.currentTimeMillis()
                        cjson.writeText(json)
                        result = json
                    }
                }

                // Falls back to the cached file when the fetch was skipped, blank, failed or not
                // attempted.
                if (result.isBlank() && cjson.exists()){
                    result = cjson.readText()
                }

                if (result.isNotBlank()) {
                    prepare(context, result, webCallback)
                } else {
                    webCallback.failed()
                }

            } catch (e: Exception) {
                webCallback.failed()
            }
        }
    }

    private fun prepare(context: Context, result: String, callback: WebCallback){
        try {
            val jObj = JSONObject(result)

            //app info
            val encoded = jObj.getString("header")
            // A bad header is only logged, and themes are still listed.
            try {
                val japp = JSONObject(String(Base64.decode(encoded, Base64.DEFAULT)))
                println(japp.toString(1))
                APP_PACKNAME = japp.getString("pk")
                APP_ACTION = japp.getString("ac")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val jArray = jObj.getJSONArray("themes")

            val themes = ArrayList<App>()
            var downloads = 500

            for (i in 0 until jArray.length()){
                val item = jArray.getJSONObject(i)
                val app = item.toApp()
                // This app's own entry only supplies the download count. Already installed themes
                // are left out.
                if (app.packageName == BuildConfig.APPLICATION_ID){
                    downloads = app.download
                } else {
                    if (!isInstalled(context, app.packageName) )
                        themes.add(app)
                }
            }
            if (themes.size > 1)
                themes.sortByDescending { it.download }

            callback.success(downloads, themes)

        } catch (e: Exception) {
            callback.failed()
        }
    }

}
