/*
 * Works out a feature's value per user by asking the server. getValue packs this item's value,
 * type and targeting groups with the user's attributes into a request. It sends that request and
 * reads the feature back out of the response by this item's name. Each typed getter calls
 * getValue, so every call makes one request, and then casts the result.
 */
package app.galvilix.sdk

import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

class FeatureItem(value: JsonElement, name:String): Item(value, name) {
    override fun getValue(user: HashMap<String, Any>): Any {
        val feature = mapOf(
            "value" to item["value"],
            "type" to item["type"],
            "targeting_groups" to item["targeting_groups"]
        )
        val features = mapOf(name to feature)
        val data = mapOf(
            "user" to Json.encodeToJsonElement(user.mapValues { transformToJsonElement(it.value) }),
            "features" to Json.encodeToJsonElement(features)
        )
        val res = HttpClient.makeRequest("get_user_data", "get_feature_by_user", data as HashMap<String, Any?>)
        val resMap: Map<String, JsonElement> = Json.parseToJsonElement(res).jsonObject.toMap()
        val resFeatures = resMap["features"]
        // If the response has no "features" entry, the string "null" parses to JsonNull and
        // .jsonObject throws. The same happens at the next step if this feature's name is missing.
        val resFeaturesMap: Map<String, JsonElement> = Json.parseToJsonElement(resFeatures.toString()).jsonObject.toMap()
        val resFeature = resFeaturesMap[name]
        val resFeatureMap: Map<String, JsonElement> = Json.parseToJsonElement(resFeature.toString()).jsonObject.toMap()
        return getItemValue(resFeatureMap)
    }

    override fun getBoolValue(user: HashMap<String, Any>): Boolean {
        val value = getValue(user)
        return value as Boolean
    }

    override fun getStringValue(user: HashMap<String, Any>): String {
        val value = getValue(user)
        return value as String
    }

    override fun getIntValue(user: HashMap<String, Any>): Int {
        val value = getValue(user)
        // The numeric result is taken as a Double and truncated toward zero, e.g. 3.7 becomes 3.
        return (value as Double).toInt()
    }

    override fun getDoubleValue(user: HashMap<String, Any>): Double {
        val value = getValue(user)
        return value as Double
    }
}
