/*
 * Feeds a RecyclerView one header row at position 0, then one row per app, or a single placeholder
 * row when the app list is empty. getItemViewType picks the row kind, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills header rows from the AppController and app rows
 * from the list, shifted by one. setApps replaces the list and redraws every row.
 */
package com.elbelix.launcher.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load
import coil.transform.RoundedCornersTransformation

import com.elbelix.launcher.AppController
import com.elbelix.launcher.R
import com.elbelix.launcher.WebController
import com.elbelix.launcher.isInstalled
import com.elbelix.launcher.model.App

class AppAdapter(private val appController: AppController): RecyclerView.Adapter<AppAdapter.Companion.Holder>() {

    companion object {

        const val VIEW_HEADER = 1
        const val VIEW_APP = 2
        const val VIEW_NONE = 3

        open class Holder(itemView: View): RecyclerView.ViewHolder(itemView)

        class HeaderHolder(itemView: View): Holder(itemView) {

            private val rvShot = itemView.findViewById<RecyclerView>(R.id.rv_shots)

            private val downloads = itemView.findViewById<TextView>(R.id.tv_downloads)

            fun setData(appController: AppController) {
                itemView.findViewById<Button>(R.id.action).apply {
                    // The label is checked on each bind, so it follows whether that package is
                    // installed.
                    setText(if (isInstalled(appController.activity, WebController.APP_PACKNAME)) R.string.action else R.string.action_ad)
                    setOnClickListener { appController.action() }
                }
                itemView.findViewById<ImageButton>(R.id.action_overflow).apply {
                    setOnClickListener { appController.actionOverflow(it) }
                }
                // Each header bind attaches a fresh ShotAdapter.
                rvShot.adapter = ShotAdapter(appController)
                downloads.text = "${appController.downloads}+"
            }
        }

        class AppHolder(itemView: View): Holder(itemView) {

            private val text = itemView.findViewById<TextView>(R.id.name)
            private val img = itemView.findViewById<ImageView>(R.id.thumb)
            /**
             * getDimension gives pixels, read once per holder.
             */
            private val radius = itemView.context.resources.getDimension(R.dimen.thumb_radius)

            fun setData(app: App) {
                text.text = app.title
                // only the top corners are rounded
                img.load(app.thumb) {
                    transformations(RoundedCornersTransformation(radius, radius))
                }
            }
        }
    }

    /**
     * Owned copy, so later edits to the caller's list show only after another setApps call.
     */
    private val apps = ArrayList<App>()
    private val layoutInflater = appController.activity.layoutInflater

    fun setApps(list: ArrayList<App>) {
        apps.clear()
        apps.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return when (viewType) {
            VIEW_HEADER -> HeaderHolder(layoutInflater.inflate(R.layout.header_layout, parent, false))
            VIEW_APP -> AppHolder(layoutInflater.inflate(R.layout.layout_app, parent, false))
            else -> Holder(layoutInflater.inflate(R.layout.layout_none, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_HEADER
            // Only reached for position 1 when empty, since getItemCount is then 2.
            apps.isEmpty() -> VIEW_NONE
            else -> VIEW_APP
        }
    }

    // one extra row for the header, and the empty-state row when there are no apps
    override fun getItemCount() = if (apps.isEmpty()) 2 else apps.size + 1

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Placeholder holders carry no data and need no binding.
        when (holder) {
            is HeaderHolder -> holder.setData(appController)
            is AppHolder -> {
                // Row 0 is the header, so position 3 shows apps[2].
                holder.setData(apps[position - 1])
                holder.itemView.setOnClickListener { appController.open(apps[position - 1].packageName) }
            }
        }
    }
}
