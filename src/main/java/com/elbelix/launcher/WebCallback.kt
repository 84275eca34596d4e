/*
 * A catalogue load reports through this: the download count and themes, or a failure.
 */
package com.elbelix.launcher

import com.elbelix.launcher.model.App

interface WebCallback {
    fun success(dlCount: Int, apps: ArrayList<App>)
    fun failed()
}
