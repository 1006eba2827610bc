// Stand-in for the GalviLix service, which this machine cannot reach. It serves one JSON data file
// (read again on every request) to the SDK's two calls: POST /v1/ and POST /v1/get_feature_by_user.
package stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// Starts the service on the loopback address; port 0 takes a free port, read back from server.address.port
fun start(port: Int, dataFile: File): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/v1/") { exchange ->
        val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
        val answer = if (exchange.requestURI.path == "/v1/get_feature_by_user") {
            featuresForUser(Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject)
        } else buildJsonObject {
            put("config", encrypt(data["config"].toString(), data["encryptionKey"]!!.jsonPrimitive.content))
            put("features", data["features"]!!)
            put("key_vars_values", data["key_vars_values"]!!)
        }
        val body = answer.toString().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

// Base64 of a fresh random IV followed by the AES/CBC ciphertext, as the SDK's decrypt() reads it
private fun encrypt(plain: String, key: String): String {
    val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.getDecoder().decode(key), "AES"), IvParameterSpec(iv))
    return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray()))
}

// Each feature takes the value of its first targeting group whose conditions all equal the user's attributes
private fun featuresForUser(request: JsonObject): JsonObject {
    val user = request["user"]!!.jsonObject
    return buildJsonObject {
        putJsonObject("features") {
            for ((name, feature) in request["features"]!!.jsonObject) {
                val groups = (feature.jsonObject["targeting_groups"] as? JsonArray).orEmpty()
                val match = groups.firstOrNull { group ->
                    group.jsonObject["conditions"]!!.jsonObject.all { (key, value) -> user[key] == value }
                }
                putJsonObject(name) {
                    put("type", feature.jsonObject["type"]!!)
                    put("value", (match ?: feature).jsonObject["value"]!!)
                }
            }
        }
    }
}

fun main(args: Array<String>) {
    val server = start(args[0].toInt(), File(args[1]))
    println("GalviLix stand-in service on http://localhost:${server.address.port}")
}
