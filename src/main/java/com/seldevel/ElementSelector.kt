package com.seldevel

/**
 * Selector that finds a [ViewElement] on screen.
 */
data class ElementSelector(
    val value: String
)
