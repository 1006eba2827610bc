/*
 * Sends one JSON request to the service and returns the raw response body. Every call adds lang,
 * the serialized Options for the configured service and, once stored, key_vars_values, then
 * converts each value with transformToJsonElement.
 */
package app.galvilix.sdk

import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpClient as JavaHttpClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

object HttpClient {
    fun makeRequest(action: String, path: String = "", data: HashMap<String, Any?> = hashMapOf(), method: String = "POST"): String {
        val options = Json.encodeToJsonElement(Options(Config["service"] as String)).jsonObject
        data["lang"] = "java"
        data["options"] = options
        // Absent during the first init request; initializeKit stores it afterwards, so polled
        // requests carry it.
        if (Config["key_vars_values"] != null) {
            data["key_vars_values"] = Config["key_vars_values"]!!
        }
        val jsonData = data.mapValues { transformToJsonElement(it.value) }
        val apiKey = Config["apiKey"] as String
        val client: JavaHttpClient = JavaHttpClient.newBuilder().build()
        val request: HttpRequest = HttpRequest.newBuilder()
            .uri(URI.create(
                "${if (Config["http"] as Boolean == false) "https://" else "http://"}${Config["baseUrl"] as String}${
                    if (Config["port"] != "") ":${Config["port"]}" else ""
                }/v1/$path"))
            .method(method,
                HttpRequest.BodyPublishers.ofString(
                    Json.encodeToJsonElement(jsonData).toString()
                )
            )
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $apiKey")
            .build()
        // Blocks the calling thread until the reply arrives; the body is returned whatever the
        // status code.
        val response: HttpResponse<String> = client.send(request, HttpResponse.BodyHandlers.ofString())
        return response.body()
    }
}
