/*
 * Robolectric tests for what the app does when something is tapped. The apply button starts the
 * launcher named by the catalogue header, falls back to install or reload dialogs, and opens the
 * store. The tests also check when the review dialog appears. Dialogs are read through
 * ShadowAlertDialog. The app's data_pref preferences are written to seed state before a launch and
 * read afterwards to check what was recorded.
 */
package com.elbelix.launcher

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ActionTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same file the app uses, so the keys APP_APPLIED_REQUESTED, popup_time_alert and
     * popup_yes_count can be set and checked directly.
     */
    private val preferences = app.getSharedPreferences("data_pref", Context.MODE_PRIVATE)

    @Before
    fun noHeader() {
        // APP_PACKNAME lives on WebController rather than on an activity, so a value set in one
        // test would carry into the next; launchLoaded fills it again from the cached header.
        WebController.APP_PACKNAME = ""
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        // Idling the main looper runs the work the click posted, such as dismissing the dialog or
        // starting an activity, before the assertions look.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun applyStartsLauncherRecordsRequestAndFinishes() {
        val activity = launchLoaded()
        activity.findViewById<View>(R.id.action).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.launcher.APPLY_THEME", started.action)
        assertEquals("com.example.launcher", started.`package`)
        assertEquals("lemon.slice.launcher.theme", started.getStringExtra("package"))
        assertTrue(preferences.getBoolean("APP_APPLIED_REQUESTED", false))
        // A stored timestamp above zero shows the apply time was recorded; the rate prompt later
        // measures its five minutes from it.
        assertTrue(preferences.getLong("popup_time_alert", 0) > 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedLaunchAsksToInstallLauncher() {
        val activity = launchLoaded()
        // With checkActivities on, starting an intent that nothing resolves throws, which stands
        // for the launcher not being installed.
        shadowOf(app).checkActivities(true)
        activity.findViewById<View>(R.id.action).performClick()
        assertFalse(activity.isFinishing)
        assertFalse(preferences.getBoolean("APP_APPLIED_REQUESTED", false))
        assertEquals(activity.getString(R.string.dl_launcher_caption), shadowOf(dialog()).title)

        // Checking is turned off again so the store intent behind the positive button is recorded
        // instead of throwing.
        shadowOf(app).checkActivities(false)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.example.launcher", shadowOf(activity).nextStartedActivity.dataString)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("lemon.slice.launcher.theme", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun applyWithoutHeaderOffersReload() {
        // Passing null takes the network away without writing a cache, so the load fails and the
        // header's launcher stays empty.
        offline(null)
        val activity = launch()
        activity.findViewById<View>(R.id.action).performClick()
        assertEquals(activity.getString(R.string.dl_internet_caption), shadowOf(dialog()).title)

        // Writing the cache before pressing makes the reload the positive button starts succeed.
        offline()
        press(AlertDialog.BUTTON_POSITIVE)
        waitFor { activity.loaded() }
        assertEquals("com.example.launcher", WebController.APP_PACKNAME)
    }

    @Test
    fun openUsesWebStoreWhenNoAppTakesMarket() {
        val activity = launchLoaded()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.theme.amber"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(app).checkActivities(true)
        // Child 0 is the header, so child 3 is the third theme tile; the market intent resolves to
        // nothing and throws, and only the web store intent has a browser to take it.
        activity.grid().getChildAt(3).performClick()
        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun ratePromptAfterApplyCountsRate() {
        prompt(minutesAgo = 6, rates = 0)
        assertEquals(app.getString(R.string.dl_review_caption), shadowOf(dialog()).title)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=lemon.slice.launcher.theme", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(1, preferences.getInt("popup_yes_count", 0))
        // The default here is true, so the assertion passes only if the key was written back as
        // false, not removed.
        assertFalse(preferences.getBoolean("APP_APPLIED_REQUESTED", true))
    }

    @Test
    fun ratePromptWaitsFiveMinutesStopsAtFiveRatesAndAskLaterDoesNotCount() {
        // Four minutes is inside the five-minute wait, five rates reach the limit, and four rates
        // at six minutes show the dialog; the negative answer leaves the count at 4.
        prompt(minutesAgo = 4, rates = 0)
        assertNull(dialog())
        prompt(minutesAgo = 6, rates = 5)
        assertNull(dialog())
        prompt(minutesAgo = 6, rates = 4)
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(4, preferences.getInt("popup_yes_count", 0))
    }

    /** Starts the app as if the theme was applied some minutes ago and rated some times, and loads the catalogue. */
    private fun prompt(minutesAgo: Long, rates: Int) {
        // Without a reset, dialog() would still return a dialog from an earlier prompt call.
        ShadowAlertDialog.reset()
        preferences.edit().putBoolean("APP_APPLIED_REQUESTED", true).putInt("popup_yes_count", rates)
            .putLong("popup_time_alert", System.currentTimeMillis() - minutesAgo * 60_000).commit()
        launchLoaded()
    }
}
