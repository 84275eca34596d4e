/*
 * Feeds the header's screenshot strip. Each row inflates layout_shot and shows the SHOTS drawable
 * at its position. A tap hands that position to the AppController, so the strip and the
 * full-screen pager share one index into SHOTS.
 */
package com.elbelix.launcher.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.elbelix.launcher.AppController
import com.elbelix.launcher.R

/**
 * The theme's screenshots, shipped as resources: the header strip and the full-screen pager show the same list.
 */
val SHOTS = intArrayOf(R.drawable.shot_1, R.drawable.shot_2, R.drawable.shot_3)

class ShotAdapter(private val appController: AppController): RecyclerView.Adapter<ShotAdapter.Holder>() {

    class Holder(itemView: View): RecyclerView.ViewHolder(itemView)

    // attachToRoot is false, so the RecyclerView attaches the row itself while the parent still
    // supplies layout params.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(appController.activity.layoutInflater.inflate(R.layout.layout_shot, parent, false))

    override fun getItemCount() = SHOTS.size

    // The layout's root view must be an ImageView, because the cast below fails on any other view.
    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as ImageView).setImageResource(SHOTS[position])
        holder.itemView.setOnClickListener { appController.shotTap(position) }
    }
}
