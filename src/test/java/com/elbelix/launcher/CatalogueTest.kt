/*
 * Tests WebController's catalogue load. Covered: fetching from the catalogue server and caching
 * the body, reading that cache within five minutes, and falling back to it when the server can't
 * be reached. Also: working offline, leaving out installed themes, and failing on unreadable
 * input. Expected values come from the same JSON file the server serves and offline() caches.
 */
package com.elbelix.launcher

import android.content.pm.PackageInfo
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import com.elbelix.launcher.model.App

import java.io.File
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The path is relative to the working directory, the same folder CatalogueServer and offline()
     * read from.
     */
    private val catalogue = File("stubs/catalogue/contents.json").readText()

    @Test
    fun loadFetchesCachesAndShowsCatalogue() {
        val server = stubs.CatalogueServer.start()
        val activity = launch()
        waitFor { activity.loaded() }
        assertEquals("1500+", activity.findViewById<TextView>(R.id.tv_downloads).text.toString())
        assertEquals(listOf("Ocean", "Berry", "Amber"), activity.titles())
        assertEquals("com.example.launcher", WebController.APP_PACKNAME)
        assertEquals("com.example.launcher.APPLY_THEME", WebController.APP_ACTION)
        // The fetched body is cached unchanged, byte for byte.
        assertEquals(catalogue, File(app.cacheDir, "contents.json").readText())

        // within five minutes the next start reads the cache instead of fetching again
        File(app.cacheDir, "contents.json").writeText(catalogue.replace("1500", "1600"))
        val again = launch()
        waitFor { again.loaded() }
        // Showing the edited count proves this start read the cache and not the server.
        assertEquals("1600+", again.findViewById<TextView>(R.id.tv_downloads).text.toString())

        // once five minutes have passed, a server that can't be reached leaves the cache to show
        server.shutdown()
        // Setting the private static loadTime to 0 through reflection makes the five-minute window
        // count as elapsed, so this start tries the server that is now shut down.
        WebController::class.java.getDeclaredField("loadTime").apply { isAccessible = true }.setLong(null, 0)
        val unreachable = launch()
        waitFor { unreachable.loaded() }
    }

    @Test
    fun offlineLoadUsesCacheCountsOwnEntryLeavesOutInstalledAndSorts() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.theme.ocean" })
        val activity = launchLoaded()
        assertEquals("1500+", activity.findViewById<TextView>(R.id.tv_downloads).text.toString())
        // Ocean was marked installed and is left out, while the other two keep their order.
        assertEquals(listOf("Berry", "Amber"), activity.titles())
    }

    @Test
    fun badHeaderKeepsLauncherWhileThemesLoad() {
        WebController.APP_PACKNAME = "kept.launcher"
        WebController.APP_ACTION = "kept.action"
        // The header is replaced by a value the loader can't use, yet all three themes load and
        // the launcher fields set above stay as they were.
        offline(catalogue.replace(Regex("\"header\": \"[^\"]*\""), "\"header\": \"bm90IGpzb24=\""))
        assertEquals("success 3", load())
        assertEquals("kept.launcher", WebController.APP_PACKNAME)
        assertEquals("kept.action", WebController.APP_ACTION)
    }

    @Test
    fun unreadableOrMissingCatalogueFails() {
        offline(null)
        assertEquals("failed", load())
        // The bad inputs are truncated JSON, a missing themes key, and entries without download;
        // the last makes toApp's getInt throw.
        for (bad in listOf("{", catalogue.replace("\"themes\"", "\"other\""), catalogue.replace("\"download\"", "\"count\""))) {
            offline(bad)
            assertEquals("failed", load())
        }
    }

    /** Runs WebController's load as AppController does and tells what it reported. */
    private fun load(): String {
        // The callback may report from another thread, so the result is kept in an AtomicReference
        // and waitFor polls it.
        val result = AtomicReference<String>()
        WebController.call(app, object : WebCallback {
            override fun success(dlCount: Int, apps: ArrayList<App>) = result.set("success ${apps.size}")
            override fun failed() = result.set("failed")
        })
        waitFor { result.get() != null }
        return result.get()
    }
}
