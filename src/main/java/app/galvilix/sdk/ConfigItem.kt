/*
 * A config item's value does not depend on the user. Each user-taking getter forwards to its
 * user-free overload, so every user gets the same result.
 */
package app.galvilix.sdk

import kotlinx.serialization.json.JsonElement

class ConfigItem(value: JsonElement, name:String): Item(value, name) {
    override fun getValue(user: HashMap<String, Any>): Any {
        return getValue()
    }

    override fun getBoolValue(user: HashMap<String, Any>): Any {
        return getBoolValue()
    }

    override fun getStringValue(user: HashMap<String, Any>): Any {
        return getStringValue()
    }

    override fun getIntValue(user: HashMap<String, Any>): Any {
        return getIntValue()
    }

    override fun getDoubleValue(user: HashMap<String, Any>): Any {
        return getDoubleValue()
    }


}
