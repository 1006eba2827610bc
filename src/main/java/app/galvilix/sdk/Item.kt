/*
 * Wraps one JSON item with type and value fields and converts the value by type. A string becomes
 * a decoded string, a boolean becomes true only when the text is "true", and a number becomes a
 * Double. Any other type returns the raw JsonElement. update replaces the item and publishes new
 * and previous values only when type or value differs.
 */
package app.galvilix.sdk

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

abstract class Item(value: JsonElement, name: String) : Leaf() {
    protected var item: Map<String, JsonElement> = value.jsonObject.toMap()
    protected var type: String = cleanJsonString(item["type"].toString())
    protected var name = name

    override fun update(item: Any, init: Boolean) {
        val value = (item as JsonElement).jsonObject.toMap()
        // JsonElement equality, so receiving the same value again publishes nothing.
        val changed: Boolean = this.item["type"] != value["type"] || this.item["value"] != value["value"]
        val prevItem = this.item
        this.item = value
        this.type = cleanJsonString(value["type"].toString())
        // prevItem is converted using the new type, because type was already replaced above.
        if (changed) this.change.publish(getItemValue(this.item), getItemValue(prevItem))
    }

    override fun getValue(): Any {
        return getItemValue(this.item)
    }

    fun getBoolValue(): Boolean {
        return getValue() as Boolean
    }

    fun getStringValue(): String {
        return getValue() as String
    }

    fun getIntValue(): Int {
        // Numbers are held as Double, so 3.7 truncates to 3.
        return (getValue() as Double).toInt()
    }

    fun getDoubleValue(): Double {
        return getValue() as Double
    }

    abstract fun getValue(user: HashMap<String, Any>): Any

    abstract fun getBoolValue(user: HashMap<String, Any>): Any

    abstract fun getStringValue(user: HashMap<String, Any>): Any

    abstract fun getIntValue(user: HashMap<String, Any>): Any

    abstract fun getDoubleValue(user: HashMap<String, Any>): Any

    protected fun getItemValue(item: Map<String, JsonElement>): Any {
        return if (this.type == "string") cleanJsonString(item["value"].toString())
        else if (this.type == "boolean") cleanJsonString(item["value"].toString()) == "true"
        else if (this.type == "number") cleanJsonString(item["value"].toString()).toDouble()
        else item["value"]!!
    }

    private fun cleanJsonString(str: String): String {
        // Unlike GalviLix.cleanJsonString, this decodes escape sequences as well as removing the
        // quotes.
        return if (str[0] == '\"') Json.decodeFromString<String>(str) else str
    }
}
