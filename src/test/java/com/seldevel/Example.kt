package com.seldevel

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Reads one JSON view tree from standard input, prints it, then writes it back as indented JSON.
 */
fun main() {
    val moshi = Moshi.Builder()
        .add(UUIDAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()
    val adapter = moshi.adapter(ViewElement::class.java)
    val tree = adapter.fromJson(generateSequence(::readLine).joinToString("\n"))
    println(tree)
    println(adapter.indent("  ").toJson(tree))
}
