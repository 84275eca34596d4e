/*
 * Robolectric tests of the home screen's layout and taps. The grid has three spans with a
 * full-width header, and the header shows a default count and a button label that depends on
 * whether the launcher is installed. The screenshot strip opens the full-screen pager, and a page
 * tap or back fades it away. The overflow menu's rate, share and policy items each start their
 * intent.
 */
package com.elbelix.launcher

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @Before
    fun noHeader() {
        // APP_PACKNAME outlives each activity, so it is cleared to start every test without a
        // known launcher.
        WebController.APP_PACKNAME = ""
    }

    @Test
    fun startShowsHeaderWithDefaultCountAndApplyLabel() {
        val activity = launch()
        val glm = activity.grid().layoutManager as GridLayoutManager
        assertEquals(3, glm.spanCount)
        // No catalogue has loaded yet here, so the label shows its default count.
        assertEquals("500+", activity.findViewById<TextView>(R.id.tv_downloads).text.toString())
        assertEquals(activity.getString(R.string.action_ad), activity.findViewById<Button>(R.id.action).text)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rv_shots).childCount)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.overlay).visibility)

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.launcher" })
        WebController.APP_PACKNAME = "com.example.launcher"
        // Once the launcher package is both installed and named by the header, a new launch shows
        // the apply label instead of the action_ad one.
        assertEquals(activity.getString(R.string.action), launch().findViewById<Button>(R.id.action).text)
    }

    @Test
    fun headerFillsARowAndTilesOpenTheirOwnTheme() {
        val activity = launchLoaded()
        val grid = activity.grid()
        // The header takes the full width (all three spans), while tiles 1 and 2 take one span
        // each, three to a row.
        assertEquals(grid.width, grid.getChildAt(0).width)
        assertEquals(listOf(1, 1), (1..2).map { (grid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(it) })
        assertEquals(listOf("Ocean", "Berry", "Amber"), activity.titles())

        // Child 2 is the second tile, Berry, and its tap opens the store page for its own package.
        grid.getChildAt(2).performClick()
        assertEquals("market://details?id=com.example.theme.berry", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun shotTapShowsPagerAndPageTapHidesIt() {
        val activity = launch()
        val overlay = activity.findViewById<View>(R.id.overlay)
        val pager = activity.findViewById<ViewPager>(R.id.full_pager)
        activity.findViewById<RecyclerView>(R.id.rv_shots).getChildAt(2).performClick()
        // a second tap while the overlay fades in is ignored
        activity.findViewById<RecyclerView>(R.id.rv_shots).getChildAt(1).performClick()
        // waitFor idles the main looper, which lets the fade animation advance until alpha reaches
        // 1.
        waitFor { overlay.alpha == 1f }
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(2, pager.currentItem)

        // Any page's tap reaches the controller, which fades the overlay out and ends with it
        // invisible.
        pager.getChildAt(0).performClick()
        waitFor { overlay.visibility == View.INVISIBLE }
    }

    @Test
    fun backClosesOverlayFirstThenLeaves() {
        val activity = launch()
        val overlay = activity.findViewById<View>(R.id.overlay)
        activity.findViewById<RecyclerView>(R.id.rv_shots).getChildAt(0).performClick()
        waitFor { overlay.alpha == 1f }

        // While the overlay shows, back hides it and keeps the activity; only the next back
        // finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        waitFor { overlay.visibility == View.INVISIBLE }
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun overflowMenuRatesSharesAndOpensPolicy() {
        val activity = launch()
        activity.findViewById<View>(R.id.action_overflow).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // This calls the popup's listener directly with the menu item, as a tap on that item
        // would.
        val click = { id: Int -> shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id)) }

        click(R.id.ac_rate)
        assertEquals("market://details?id=lemon.slice.launcher.theme", shadowOf(activity).nextStartedActivity.dataString)
        click(R.id.ac_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must contain this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("lemon.slice.launcher.theme"))
        click(R.id.ac_policy)
        assertEquals("https://policy.example/privacy.html", shadowOf(activity).nextStartedActivity.dataString)
    }
}
