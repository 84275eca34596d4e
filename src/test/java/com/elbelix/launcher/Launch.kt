package com.elbelix.launcher

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.util.CoilContentProvider

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.time.Duration

/** Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, after the host's content-provider setup. */
fun launch(): Activity {
    // Set up on every launch, before the activity starts, so that Coil is ready when the
    // thumbnails load.
    Robolectric.setupContentProvider(CoilContentProvider::class.java, "lemon.slice.launcher.theme.coil")
    val app = RuntimeEnvironment.getApplication()
    // Finds the launcher activity through the manifest rather than by class name; throws if none
    // is declared.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/** Runs the main looper until the condition holds: the catalogue and Coil load on threads of their own. */
fun waitFor(condition: () -> Boolean) {
    // Gives up after five seconds (5_000_000_000 ns) with "timed out".
    val end = System.nanoTime() + 5_000_000_000
    while (!condition()) {
        check(System.nanoTime() < end) { "timed out" }
        // Advances main-looper time for animations and posted work, then sleeps so that background
        // threads can deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/**
 * Child 0 of this grid is the header, and theme tiles start at child 1.
 */
fun Activity.grid(): RecyclerView = findViewById(R.id.rv_apps)

/** Whether the grid shows theme tiles. */
fun Activity.loaded() = grid().childCount > 1 && grid().getChildAt(1).findViewById<TextView>(R.id.name) != null

/** The titles of the theme tiles that the grid shows, in order. */
fun Activity.titles() = (1 until grid().childCount).map { grid().getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

/** Puts a catalogue (the stand-in's, unless given) in the cache and takes the network away, so a load reads the cache. */
fun offline(catalogue: String? = File("stubs/catalogue/contents.json").readText()) {
    val app = RuntimeEnvironment.getApplication()
    // null writes nothing and leaves the cache as it is.
    if (catalogue != null) File(app.cacheDir, "contents.json").writeText(catalogue)
    @Suppress("DEPRECATION")
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}

/** Starts the app on the cached catalogue and waits until its themes show. */
fun launchLoaded(): Activity {
    offline()
    return launch().also { activity -> waitFor { activity.loaded() } }
}
