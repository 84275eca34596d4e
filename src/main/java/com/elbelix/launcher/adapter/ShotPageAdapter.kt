package com.elbelix.launcher.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.elbelix.launcher.AppController

/**
 * One full-screen page a screenshot; a tap on a page goes back to the controller, which fades the overlay out.
 */
class ShotPageAdapter(private val appController: AppController): PagerAdapter() {

    override fun getCount() = SHOTS.size

    /**
     * Each page is keyed by its own ImageView, because instantiateItem returns the view it adds.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        image.setImageResource(SHOTS[position])
        image.setOnClickListener { appController.shotTap(position) }
        container.addView(image)
        return image
    }

    /**
     * ViewPager calls this for pages past its offscreen limit; the view must leave the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
