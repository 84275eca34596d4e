/*
 * Hosts the launcher's home screen: after a splash ad it builds a full-screen shot pager and a
 * three-column app grid, then loads the theme catalogue through WebController in the background
 * and fills the grid on the UI thread. A fade overlay toggled by shotTap and onBack shows the
 * pager, and isInTransition blocks new taps during each 300 ms fade. action launches the target
 * app named by the catalogue header and saves a flag and timestamp in the "data_pref" preferences.
 * A later create reads them to decide whether rateAlert runs after the next successful load.
 */
package com.elbelix.launcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.elbelix.launcher.adapter.AppAdapter
import com.elbelix.launcher.adapter.ShotPageAdapter
import com.elbelix.launcher.model.App

class AppController(val activity: Activity) {

    /**
     * True while a tap-started overlay fade is running, and cleared in that animation's end
     * listener, so repeated taps cannot stack fades.
     */
    private var isInTransition = false
    private lateinit var overlay: FrameLayout
    private lateinit var appAdapter: AppAdapter
    private lateinit var pager: ViewPager

    /**
     * Decided once in create and used once after the first successful catalogue load.
     */
    private var showRate = false
    /**
     * Stays 500 until a successful load replaces it with the count the catalogue gives for this
     * app.
     */
    internal var downloads = 500

    fun create(savedInstanceState: Bundle?) {

        // The splash ad is requested before the layout is set, so it shows before the home
        // content.
        StartAppAd.showSplash(activity, savedInstanceState,  SplashConfig.getDefaultSplashConfig().setTheme(SplashConfig.Theme.GLOOMY))

        activity.setContentView(R.layout.home_layout)

        // app content
        overlay = activity.findViewById(R.id.overlay)
        pager = activity.findViewById(R.id.full_pager)
        pager.adapter = ShotPageAdapter(this)

        //shot_apps
        val recyclerView = activity.findViewById<RecyclerView>(R.id.rv_apps)
        // The grid has three columns: item 0 takes the full row as a header, so items 1 to 3 share
        // the second row.
        val glm = GridLayoutManager(activity, 3)
        // first item spans the whole row
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position == 0) 3 else 1
        }
        recyclerView.layoutManager = glm

        appAdapter = AppAdapter(this)
        recyclerView.adapter = appAdapter

        //rate
        val preferences = activity.getSharedPreferences("data_pref", Context.MODE_PRIVATE)
        // The flag is set by action after it launches the target app, and cleared again by
        // rateAlert.
        val requested = preferences.getBoolean("APP_APPLIED_REQUESTED", false)
        if (requested){
            val time = preferences.getLong("popup_time_alert", 0)
            val rateCount = preferences.getInt("popup_yes_count", 0)
            // 1000 * 60 * 5 is 300,000 ms, or five minutes. With a stored time of 0 and a clock of
            // 400,000, waited is true and the prompt shows if the yes count is below 5.
            val waited = System.currentTimeMillis() - time > (1000 * 60 * 5)
            showRate = requested && waited && rateCount < 5
        }

        //load
        call()
    }

    /**
     * Returns true to consume back while a fade runs or the overlay is showing. Otherwise it
     * returns false, and the activity handles back itself.
     */
    fun onBack(): Boolean {
        if (isInTransition)
            return true

        if (overlay.visibility == View.VISIBLE) {
            overlay.alpha = 1f
            overlay.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    isInTransition = false
                    overlay.visibility = View.INVISIBLE
                    overlay.alpha = 1f
                }
            }).start()
            return true

        } else
            return false
    }

    private fun call(){
        // The callback runs on WebController's executor thread, so adapter and dialog work is
        // posted to the UI thread.
        WebController.call(activity.applicationContext, object : WebCallback {
            override fun success(dlCount: Int, apps: ArrayList<App>) {
                downloads = dlCount
                activity.runOnUiThread {
                    appAdapter.setApps(apps)

                    //rate alert
                    if (showRate){
                        rateAlert()
                        // Cleared after the first success, so a reload started from action's
                        // dialog does not prompt again.
                        showRate = false
                    }
                }
            }

            // On failure the grid keeps whatever it already shows.
            override fun failed() {}
        })
    }

    fun shotTap(position: Int){
        if (isInTransition)
            return
        else
            isInTransition = true

        // A visible overlay fades out and is hidden. A hidden one is shown at alpha 0 and faded
        // in.
        if (overlay.visibility == View.VISIBLE){
            overlay.alpha = 1f
            overlay.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    isInTransition = false
                    overlay.visibility = View.INVISIBLE
                    overlay.alpha = 1f
                }
            }).start()

        } else {
            overlay.visibility = View.VISIBLE
            overlay.alpha = 0f
            overlay.animate().alpha(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    isInTransition = false
                }
            }).start()
            // Jumps straight to the tapped shot without a smooth scroll while the overlay fades
            // in.
            pager.setCurrentItem(position, false)
        }
    }

    fun action(){
        // An empty package means no catalogue header has been parsed yet, so the user is offered a
        // reload instead.
        if (WebController.APP_PACKNAME.isNotEmpty()) {
            // From Android 11 (R) the install check is skipped and the launch is tried directly.
            // Any failure to start the activity lands in the catch and shows the install dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || isInstalled(activity, WebController.APP_PACKNAME)){
                try {
                    activity.startActivity(Intent(WebController.APP_ACTION).putExtra("package", BuildConfig.APPLICATION_ID).setPackage(WebController.APP_PACKNAME))
                    // Records the request and its time so that a later create can show the rating
                    // prompt once five minutes have passed.
                    activity.getSharedPreferences("data_pref", Context.MODE_PRIVATE).edit()
                        .putBoolean("APP_APPLIED_REQUESTED", true).putLong("popup_time_alert", System.currentTimeMillis()).apply()
                    activity.finish()
                }catch (e: Exception){
                    showAlert()
                }
            } else { showAlert() }

        } else {
            val alert = AlertDialog.Builder(activity).setTitle(R.string.dl_internet_caption).setMessage(R.string.dl_internet_text)
                .setPositiveButton(R.string.dl_reload) { _, _ ->
                    call()
                }
                .setNegativeButton(R.string.dl_no, null).create()
            activity.runOnUiThread { alert.show() }
        }
    }

    /**
     * Offers the target app's store page and copies this app's id to the clipboard. Clipboard
     * errors are swallowed so the store page still opens.
     */
    private fun showAlert(){
        val alert = AlertDialog.Builder(activity).setTitle(R.string.dl_launcher_caption).setMessage(R.string.dl_launcher_text)
            .setPositiveButton(R.string.dl_install) { _, _ ->
                open(WebController.APP_PACKNAME)
                try {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    clipboard?.setPrimaryClip(ClipData.newPlainText("package", BuildConfig.APPLICATION_ID))
                } catch (e: Exception) { }
            }
            .setNegativeButton(R.string.dl_ask_later) { _, _ -> }
            .create()
        activity.runOnUiThread { alert.show() }
    }

    fun actionOverflow(view: View?){
        val popup = PopupMenu(activity, view)
        popup.inflate(R.menu.menu)

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.ac_rate -> {
                    open(BuildConfig.APPLICATION_ID)
                }

                R.id.ac_share -> {
                    try {
                        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.refer_text,
                                activity.packageName)), activity.getString(R.string.popup_share)))
                    } catch (e: Exception) {}
                }
                R.id.ac_policy ->{
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://policy.example/privacy.html")))
                    } catch (e: Exception) {}
                }
            }
            // Every item is reported as handled, including ids not matched above.
            true
        }
        popup.show()
    }

    /**
     * Tries the market scheme first. If that throws, it opens the web store page, whose own
     * failure is not caught here.
     */
    fun open(packageName: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun rateAlert(){
        val preferences = activity.getSharedPreferences("data_pref", Context.MODE_PRIVATE)
        // The flag is cleared before the dialog shows, so the prompt returns only after action
        // sets it again.
        preferences.edit().putBoolean("APP_APPLIED_REQUESTED", false).putLong("popup_time_alert", System.currentTimeMillis()).apply()

        val alert = AlertDialog.Builder(activity).setTitle(R.string.dl_review_caption).setMessage(R.string.dl_review_text)
            .setPositiveButton(R.string.popup_rate) { _, _ ->
                open(BuildConfig.APPLICATION_ID)
                // Each positive tap adds one. At 5, create stops scheduling the prompt.
                preferences.edit().putInt("popup_yes_count", preferences.getInt("popup_yes_count", 0) + 1).apply()
            }
            .setNegativeButton(R.string.dl_ask_later, null).create()
        activity.runOnUiThread { alert.show() }
    }
}
