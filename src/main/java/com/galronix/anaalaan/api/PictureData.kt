/*
 * Immutable value holding a picture's width, height, silhouette flag and nullable URL.
 */
package com.galronix.anaalaan.api

data class PictureData(
    val height: Int,
    val is_silhouette: Boolean,
    val url: String?,
    val width: Int
)
