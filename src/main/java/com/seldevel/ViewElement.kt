package com.seldevel

import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * An on-screen view element and its children. Moshi reads and writes it through
 * [ViewElementJsonAdapter], which it finds by name because of [JsonClass].
 */
@JsonClass(generateAdapter = true)
data class ViewElement(
    val id: UUID = UUID.randomUUID(),
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val type: String,
    val displayName: String?,
    val selector: ElementSelector?,
    val children: List<ViewElement>?
)
