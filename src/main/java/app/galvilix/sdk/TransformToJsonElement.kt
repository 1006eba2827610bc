package app.galvilix.sdk

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Turns a request value (JSON, String, Number, Boolean, null, or maps and lists of these) into a JsonElement
fun transformToJsonElement(value: Any?): JsonElement {
    // Map keys go through toString(). Any other unlisted type becomes a JSON string of its
    // toString().
    return when (value) {
        is JsonElement -> value
        null -> JsonNull
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to transformToJsonElement(it.value) })
        is List<*> -> JsonArray(value.map { transformToJsonElement(it) })
        else -> JsonPrimitive(value.toString())
    }
}
