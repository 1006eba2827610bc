/*
 * Builds a tree of named Leaf children from a JSON object. A child with a "type" or "value" key
 * becomes an item: a ConfigItem when this group's type is "config", or a FeatureItem when it is
 * "features". Any other child becomes a nested Group that inherits the same type. update merges
 * later JSON: an existing key is updated in place, and a new key gets a new leaf. getGroup and
 * getItem fetch children by name with a type check. getValue flattens the whole tree into nested
 * maps.
 */
package app.galvilix.sdk

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

class Group(val type: String, items: Any) : Leaf(){
    private val items = hashMapOf<String, Leaf>()
    private var updated = false

     init {
         update(items)
     }

     fun clear() = items.clear()

     override fun update(items: Any, init: Boolean) {
         // The incoming data must be a map from names to JSON, or this cast throws.
         items as Map<String, JsonElement>
         for ((key, item) in items) {
             createLeafs(key, item, init)
         }
     }

     private fun createLeafs(key: String, json: JsonElement, init: Boolean = false){
         val item = json.jsonObject.toMap()
         if (items.containsKey(key)) {
             // An existing item-like child gets the whole JSON element. An existing sub-group gets
             // the map of its own children.
             if (item.containsKey("type") || item.containsKey("value"))
                 items[key]!!.update(json)
             else
                 items[key]!!.update(item)
         } else {
             if (!init)
                 updated = true
             items[key] = setNewVal(json, key)
             // Listens for changes on each newly created child.
             items[key]!!.change.subscribe { _, _ ->
                 updated = true
             }
             if (updated){
                 updated = false
             }
         }
     }

     fun getGroup(groupName: String): Group {
         // An unknown name yields null, which fails the check and throws.
         if (items[groupName] is Group) {
             return items[groupName] as Group
         } else {
             throw Exception("$groupName Type is not Group!!!")
         }
     }

     fun getItem(itemName: String): Item {
         if (items[itemName] is Item)
             return items[itemName] as Item
         else
             throw Exception("$itemName Type is not Item!!!")
     }

    override fun getValue(): Any {
        // A nested Group returns its own map, so the result mirrors the tree shape.
        return items.mapValues { it.value.getValue() }
    }

    private fun setNewVal(item: JsonElement, name: String): Leaf {

        val mapItem = item.jsonObject.toMap()

        if (mapItem.containsKey("type") || mapItem.containsKey("value")){
            // The item class depends only on the type this group was built with.
            return if (type == "config") {
                ConfigItem(item, name)
            } else if (type == "features") {
                FeatureItem(item,name)
            } else {
                item as Leaf
            }
        } else
            return Group(type, mapItem)

    }
 }
