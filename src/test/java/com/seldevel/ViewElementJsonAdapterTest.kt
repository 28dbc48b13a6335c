/*
 * Checks that the Moshi adapter for ViewElement, built with the UUID string adapter, reads and
 * writes view trees. Reading covers skipped unknown keys, absent optional fields and the default
 * random id. Writing covers how null fields are dropped or kept, and the last test pins which
 * malformed inputs fail.
 */
package com.seldevel

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.util.UUID

class ViewElementJsonAdapterTest {

    private val adapter = Moshi.Builder()
        .add(UUIDAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(ViewElement::class.java)

    private val id = UUID.fromString("0b5e3c1a-7d2f-4e8a-9c61-2f4d8e9a1b37")

    @Test
    fun readsTree() {
        val root = adapter.fromJson(
            """{"id":"$id","x":1,"y":2,"width":30,"height":40,"type":"Layout","unknown":[1,{"a":2}],
            "selector":{"value":"#root"},"children":[{"x":5,"y":6,"width":7,"height":8,"type":"Button","displayName":"OK"}]}"""
        )!!
        assertEquals("GeneratedJsonAdapter(ViewElement).nullSafe()", adapter.toString())
        // The expected root reuses root.children because the child's id is random, so a fixed
        // child list could never compare equal.
        assertEquals(ViewElement(id, 1, 2, 30, 40, "Layout", null, ElementSelector("#root"), root.children), root)
        val child = root.children!!.single()
        // The child JSON has no id, so the default UUID.randomUUID() fills it, and that always
        // yields a version 4 UUID.
        assertEquals(4, child.id.version())
        assertEquals(ViewElement(child.id, 5, 6, 7, 8, "Button", "OK", null, null), child)
    }

    @Test
    fun writesTree() {
        val child = ViewElement(id, 5, 6, 7, 8, "Button", null, ElementSelector("#ok"), null)
        val root = ViewElement(id, 1, 2, 30, 40, "Layout", "Main", null, listOf(child))
        // By default a null displayName, selector or children is left out of the output rather
        // than written as null.
        assertEquals(
            """{"id":"$id","x":1,"y":2,"width":30,"height":40,"type":"Layout","displayName":"Main",""" +
                """"children":[{"id":"$id","x":5,"y":6,"width":7,"height":8,"type":"Button","selector":{"value":"#ok"}}]}""",
            adapter.toJson(root)
        )
        assertEquals(
            """{"id":"$id","x":5,"y":6,"width":7,"height":8,"type":"Button","displayName":null,""" +
                """"selector":{"value":"#ok"},"children":null}""",
            adapter.serializeNulls().toJson(child)
        )
    }

    @Test
    fun refusesNullOrMissingRequiredFields() {
        // An explicit null id fails even though the constructor has a default for it, and so do a
        // missing height and a null type.
        listOf(
            """{"id":null,"x":1,"y":2,"width":3,"height":4,"type":"Text"}""",
            """{"id":"$id","x":1,"y":2,"width":3,"type":"Text"}""",
            """{"x":1,"y":2,"width":3,"height":4,"type":null}"""
        ).forEach { json -> assertThrows(JsonDataException::class.java) { adapter.fromJson(json) } }
    }
}
