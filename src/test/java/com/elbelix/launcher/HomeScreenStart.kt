/*
 * Launches the home screen against the catalogue server and waits until every tile has its
 * thumbnail drawable. It prints the downloads label, the button text and the titles, then draws
 * the window into a PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.elbelix.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

import java.io.File

/** The start (not a test): HomeScreen against the catalogue stand-in, what it shows, and target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenStart {
    @Test
    fun start() {
        val server = stubs.CatalogueServer.start()
        val activity = launch()
        // Index 0 is the header, so tiles start at 1, and Coil fills thumbnails after the titles
        // appear.
        waitFor { activity.loaded() && (1 until activity.grid().childCount).all {
            activity.grid().getChildAt(it).findViewById<ImageView>(R.id.thumb).drawable != null } }
        println("downloads: " + activity.findViewById<TextView>(R.id.tv_downloads).text)
        println("button: " + activity.findViewById<Button>(R.id.action).text)
        println("themes: " + activity.titles())
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/home.png")
        // Shutting down frees the catalogue.url port for the next server start.
        server.shutdown()
    }
}
