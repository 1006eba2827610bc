/*
 * Bootstraps the SDK. initializeKit splits the combined key, stores options in Config, fetches the
 * initial data, decrypts the config payload into configKit and loads features into featureKit.
 * When pollingOn is set, each polled response's config is decrypted into configKit; features load
 * only once. close sets the flag that ends the polling loop and clears both groups.
 */
package app.galvilix.sdk

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object GalviLix {
    @JvmField
    val configKit = Group("config", hashMapOf<String, JsonElement>())

    @JvmField
    val featureKit = Group("features", hashMapOf<String, JsonElement>())

    var closed = false

    @JvmStatic
    fun initializeKit(key: String, user: HashMap<String, Any>, options: HashMap<String, Any?>): GalviLix {
        // The key ends with a separator and the decryption key; the rest is the API key
        val decryptKeyLength = 24
        options["user"] = user
        // With a 40-character key, the first 15 characters become apiKey, the 16th is dropped and
        // the last 24 become decryptKey.
        options["apiKey"] = key.take(key.length - (decryptKeyLength + 1))
        val decryptKey = key.takeLast(decryptKeyLength)
        Config.init(options)
        val data = NetworkController.getLatestData()
        val dataJson = Json.parseToJsonElement(data).jsonObject.toMap()
        // Stored before later requests run so HttpClient sends it back with each one; the !!
        // throws if the response lacks it.
        Config.set("key_vars_values", dataJson["key_vars_values"]!!)
        // toString on a JSON string element keeps its quotes, so they are stripped before
        // decrypting.
        val config = decrypt(cleanJsonString(dataJson["config"].toString()), decryptKey)
        configKit.update(Json.parseToJsonElement(config).jsonObject.toMap(), true)
        featureKit.update(Json.parseToJsonElement(dataJson["features"].toString()).jsonObject.toMap(), true)
        if (Config["pollingOn"] as Boolean) {
            NetworkController.startUpdateInterval(this)
            NetworkController.update.subscribe { value: Any, prevValue: Any ->
                val dataJson = Json.parseToJsonElement(value as String).jsonObject.toMap()
                val config = decrypt(cleanJsonString(dataJson["config"].toString()), decryptKey)
                configKit.update(Json.parseToJsonElement(config).jsonObject.toMap())
            }
        }
        return this
    }

    fun close() {
        this.closed = true
        this.featureKit.clear()
        this.configKit.clear()
    }

    @JvmStatic
    fun kitReady(): GalviLix {
        return this
    }

    fun cleanJsonString(str: String): String {
        // Removes the first and last characters without unescaping anything; an empty string
        // throws.
        return if (str[0] == '\"') str.drop(1).dropLast(1) else str
    }
}
