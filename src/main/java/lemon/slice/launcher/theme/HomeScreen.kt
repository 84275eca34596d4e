/*
 * Activity that hands creation and back handling to an AppController.
 */
package lemon.slice.launcher.theme

import android.app.Activity
import android.os.Bundle

import com.elbelix.launcher.AppController

class HomeScreen: Activity() {

    private lateinit var appController: AppController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate runs.
        appController = AppController(this)
        super.onCreate(savedInstanceState)
        appController.create(savedInstanceState)
    }

    override fun onBackPressed() {
        // True from onBack consumes the press.
        if (appController.onBack()) return
        super.onBackPressed()
    }
}
