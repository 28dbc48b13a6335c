/*
 * Converts ViewElement values to and from JSON objects with nine named fields, using Moshi
 * adapters fetched once from the Moshi instance passed to the constructor. fromJson reads fields
 * in any order into local variables, using options to map each name to an index. A bit mask
 * records whether id was supplied. If it was, the public constructor is called directly; if not, a
 * reflectively found defaults constructor is used and cached in constructorRef. toJson writes all
 * nine fields in one fixed order.
 */
package com.seldevel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID

/**
 * ViewElement adapter for Moshi
 */
internal class ViewElementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ViewElement>() {

    /**
     * selectName returns a name's position in this list, so the order here must match the branch
     * numbers 0 to 8 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "x",
        "y",
        "width",
        "height",
        "type",
        "displayName",
        "selector",
        "children"
    )

    private val uuidAdapter: JsonAdapter<UUID> = moshi.adapter(
        UUID::class.java,
        emptySet(),
        "id"
    )

    /**
     * One adapter serves x, y, width and height, even though it is requested under the name x.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "x"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "displayName"
    )

    private val nullableElementSelectorAdapter: JsonAdapter<ElementSelector?> = moshi.adapter(
        ElementSelector::class.java,
        emptySet(),
        "selector"
    )

    /**
     * Children are nested ViewElement objects, read and written as a JSON array through this list
     * adapter.
     */
    private val nullableListOfViewElementAdapter: JsonAdapter<List<ViewElement>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ViewElement::class.java
        ),
        emptySet(),
        "children"
    )

    /**
     * Volatile makes a constructor cached by one thread visible to the others; if two threads
     * race, both just repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ViewElement>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ViewElement").append(')')
    }

    override fun fromJson(reader: JsonReader): ViewElement {
        var id: UUID? = null
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var type: String? = null
        var displayName: String? = null
        var selector: ElementSelector? = null
        var children: List<ViewElement>? = null
        // Set bits tell the synthetic constructor to use the default value for that parameter.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for id throws instead of falling back to the default
                    // value.
                    id = uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                2 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                3 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                4 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                5 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // displayName, selector and children accept JSON null and stay null when absent.
                6 -> displayName = nullableStringAdapter.fromJson(reader)
                7 -> selector = nullableElementSelectorAdapter.fromJson(reader)
                8 -> children = nullableListOfViewElementAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its value are skipped so the reader stays aligned
                    // on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask is -2 only when id was read, so the cast cannot fail. Any missing required
        // field still throws through Util.missingProperty.
        if (mask == 0xfffffffe.toInt()) {
            return ViewElement(
                id = id as UUID,
                x = x ?: throw Util.missingProperty("x", "x", reader),
                y = y ?: throw Util.missingProperty("y", "y", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                displayName = displayName,
                selector = selector,
                children = children
            )
        }
        // This path runs only when id was absent. The defaults constructor takes the nine fields
        // plus an Int mask and a marker parameter. It is looked up once and then reused.
        val localConstructor: Constructor<ViewElement> = constructorRef ?: ViewElement::class.java.getDeclaredConstructor(
            UUID::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            ElementSelector::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // id is passed as null with mask -1 so the constructor fills in its default. A missing x,
        // y, width, height or type still throws.
        return localConstructor.newInstance(
            id,
            x ?: throw Util.missingProperty("x", "x", reader),
            y ?: throw Util.missingProperty("y", "y", reader),
            width ?: throw Util.missingProperty("width", "width", reader),
            height ?: throw Util.missingProperty("height", "height", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            displayName,
            selector,
            children,
            mask,
            null
        )
    }

    /**
     * Null values are rejected here. Callers must wrap the adapter with nullSafe to write null.
     */
    override fun toJson(writer: JsonWriter, value: ViewElement?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine names are always written. The three nullable adapters handle null displayName,
        // selector or children.
        writer.beginObject()
        writer.name("id")
        uuidAdapter.toJson(writer, value.id)
        writer.name("x")
        intAdapter.toJson(writer, value.x)
        writer.name("y")
        intAdapter.toJson(writer, value.y)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value.displayName)
        writer.name("selector")
        nullableElementSelectorAdapter.toJson(writer, value.selector)
        writer.name("children")
        nullableListOfViewElementAdapter.toJson(writer, value.children)
        writer.endObject()
    }
}
