/*
 * Small helpers used by the app: a package-installed check, a network check, and turning one
 * catalogue JSON entry into an App.
 */
package com.elbelix.launcher

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

import com.elbelix.launcher.model.App

import org.json.JSONObject

fun isInstalled(context: Context, packageName: String): Boolean {
    return try {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // reaching the next line means it is installed.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

@Suppress("DEPRECATION")
fun connected(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, activeNetworkInfo is null, and comparing with true turns that into
    // false.
    return manager.activeNetworkInfo?.isConnected == true
}

/**
 * getString and getInt throw JSONException when a key is missing or has the wrong type, so a bad
 * entry fails the load instead of producing a partial App.
 */
fun JSONObject.toApp() = App(getString("packag"), getString("title"), getString("thumb"), getInt("download"))
