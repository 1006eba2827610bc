package app.galvilix.sdk

import kotlinx.serialization.json.JsonElement

class ConfigItem(value: JsonElement, name:String): Item(value, name) {
    override fun getValue(user: HashMap<String, Any>): Any {
        TODO("Not yet implemented")
    }

    override fun getBoolValue(user: HashMap<String, Any>): Any {
        TODO("Not yet implemented")
    }

    override fun getStringValue(user: HashMap<String, Any>): Any {
        TODO("Not yet implemented")
    }

    override fun getIntValue(user: HashMap<String, Any>): Any {
        TODO("Not yet implemented")
    }

    override fun getDoubleValue(user: HashMap<String, Any>): Any {
        TODO("Not yet implemented")
    }


}
