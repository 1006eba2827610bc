/*
 * Holds the SDK settings in one shared mutable map. init fills every known key from the options,
 * using a default when a key is absent, and then validate rejects an empty apiKey. get and set
 * read and write that same map afterwards.
 */
package app.galvilix.sdk

object Config {
    val config = HashMap<String, Any>()

    fun init(options: HashMap<String, Any?>) {

        config["baseUrl"] = when {
            // When both "baseUrl" and "base_url" are present, "baseUrl" wins. An option holding a
            // value of the wrong type, or null, makes the cast throw.
            options.containsKey("baseUrl") -> options["baseUrl"] as String
            options.containsKey("base_url") -> options["base_url"] as String
            else -> "sdk.service.example"
        }
        
        config["apiKey"] = when {
            options.containsKey("apiKey") -> options["apiKey"] as String
            else -> ""
        }
        config["port"] = when {
            options.containsKey("port") -> options["port"] as String
            else -> ""
        }
        config["http"] = when {
            options.containsKey("http") -> options["http"] as Boolean
            else -> false
        }
        config["pollingInterval"] = when {
            options.containsKey("pollingInterval") -> options["pollingInterval"] as Int
            else -> 30000
        }
        config["pollingOn"] = when {
            options.containsKey("pollingOn") -> options["pollingOn"] as Boolean
            else -> true
        }
        config["service"] = when {
            options.containsKey("service") -> options["service"] as String
            else -> ""
        }
        config["user"] = when {
            options.containsKey("user") -> options["user"] as HashMap<String,Any>
            else -> HashMap()
        }

        validate()
    }

    private fun validate() {
        // A missing apiKey defaults to "", so leaving it out fails here as well.
        if(config["apiKey"] == ""){
            throw Exception("SDK key is required!!!")
        }
    }

    /**
     * Returns null for a name that was never stored.
     */
    operator fun get(configName: String):Any? {
        return if (config.containsKey(configName)){
            config[configName]
        } else null
    }
        

    fun set(configName: String, value: Any){
        config[configName] = value
    }
}
