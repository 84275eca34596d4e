package com.elbelix.launcher.model

/**
 * One entry of the catalogue's themes; thumb is the image address that Coil loads.
 */
data class App(val packageName: String, val title: String, val thumb: String, val download: Int)
