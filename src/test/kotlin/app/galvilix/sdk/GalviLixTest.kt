/*
 * Runs the SDK against the HTTP service from stubs, started once for the class on a free port.
 * Before each test, stubs/service.json is copied into a temp file that the service reads again on
 * every request, so a test changes what the SDK receives just by editing dataFile. The helper init
 * builds a kit pointed at that port, with polling off unless a test asks for it.
 */
package app.galvilix.sdk

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class GalviLixTest {
    companion object {
        const val AES_KEY = "MDLvPcS7Lhv6ZTFgE7GzHw=="
        /**
         * One temp file is shared by every test and removed when the JVM exits.
         */
        val dataFile: File = File.createTempFile("service", ".json").apply { deleteOnExit() }
        lateinit var server: HttpServer

        @JvmStatic @BeforeAll
        fun startService() {
            // Port 0 lets the system pick a free port, which init reads back from
            // server.address.port.
            server = stubs.start(0, dataFile)
        }

        @JvmStatic @AfterAll
        fun stopService() = server.stop(0)
    }

    @BeforeEach
    fun freshData() {
        // Restores the data before each test, so edits such as Welcome to Hello to Hi to Bye do
        // not carry over; the relative path needs the working directory to be the project root.
        File("stubs/service.json").copyTo(dataFile, overwrite = true)
    }

    // Kotlin reads an object's @JvmField without evaluating the receiver, so tests keep `val kit = init()` a statement
    private fun init(key: String = "test-api-key:$AES_KEY", pollingOn: Boolean = false) = GalviLix.initializeKit(
        key, hashMapOf("id" to "user-1"),
        hashMapOf("baseUrl" to "localhost", "port" to server.address.port.toString(), "http" to true,
            "pollingOn" to pollingOn, "pollingInterval" to 500)
    )

    @Test
    fun `initializeKit loads the decrypted config, the features and key_vars_values`() {
        val kit = init()
        assertEquals("Welcome", kit.configKit.getItem("title").getValue())
        assertFalse(kit.featureKit.getItem("newCheckout").getBoolValue())
        assertEquals(JsonPrimitive("pro"), (Config["key_vars_values"] as JsonElement).jsonObject["plan"])
        // A key with nothing before the colon is rejected with this message.
        assertEquals("SDK key is required!!!", assertThrows<Exception> { init(":$AES_KEY") }.message)
    }

    @Test
    fun `config reads typed values, nested groups and the whole map, and rejects the wrong kind`() {
        // The quotes are written escaped so the file stays valid JSON; the decoded title is Café
        // "Zürich", which checks that non-ASCII text and quotes survive encryption and decryption.
        dataFile.writeText(dataFile.readText().replace("Welcome", "Café \\\"Zürich\\\""))
        val kit = init()
        val config = kit.configKit
        assertEquals("Café \"Zürich\"", config.getItem("title").getStringValue())
        assertEquals(10, config.getItem("maxItems").getIntValue())
        assertTrue(config.getItem("darkMode").getBoolValue())
        assertEquals(0.2, config.getGroup("checkout").getItem("taxRate").getDoubleValue())
        // getValue returns nested groups as plain Kotlin maps of strings and numbers, not JSON
        // elements.
        assertEquals(mapOf("currency" to "EUR", "taxRate" to 0.2), (config.getValue() as Map<*, *>)["checkout"])
        assertEquals("checkout Type is not Item!!!", assertThrows<Exception> { config.getItem("checkout") }.message)
        assertEquals("title Type is not Group!!!", assertThrows<Exception> { config.getGroup("title") }.message)
    }

    @Test
    fun `a config item has its own value for any user`() {
        val kit = init()
        // maxItems is still 10 for a user in DE, so these attributes do not change a config item.
        assertEquals(10, kit.configKit.getItem("maxItems").getIntValue(hashMapOf("country" to "DE")))
    }

    @Test
    fun `a feature follows its targeting group for the user`() {
        val kit = init()
        val feature = kit.featureKit.getItem("newCheckout")
        assertEquals(true, feature.getBoolValue(hashMapOf("country" to "DE")))
        // The DE user matches the first targeting group; the FR user matches none and gets the
        // feature's own value. The quotes and backslash in the name check that attributes are
        // serialized correctly into the request.
        assertEquals(false, feature.getBoolValue(hashMapOf("country" to "FR", "name" to "Jo \"JJ\" O\\Neil")))
    }

    @Test
    fun `polling publishes changes until unsubscribed, and close stops it and clears both kits`() {
        val kit = init(pollingOn = true)
        val title = kit.configKit.getItem("title")
        val changes = LinkedBlockingQueue<Pair<Any, Any>>()
        val subscription = title.change.subscribe { value, prevValue -> changes.add(value to prevValue) }
        val once = ArrayList<Subscription>()
        // Each one-shot subscriber unsubscribes itself inside its own callback, which reads
        // once[i] after add has stored it, so one change should arrive three times.
        repeat(2) { i -> once.add(title.change.subscribe { value, prevValue -> once[i].unsubscribe(); changes.add(value to prevValue) }) }

        dataFile.writeText(dataFile.readText().replace("Welcome", "Hello"))
        repeat(3) { assertEquals("Hello" to "Welcome", changes.poll(5, TimeUnit.SECONDS)) }

        subscription.unsubscribe()
        dataFile.writeText(dataFile.readText().replace("Hello", "Hi"))
        assertNull(changes.poll(1250, TimeUnit.MILLISECONDS))
        assertEquals("Hi", title.getStringValue())

        GalviLix.close()
        assertEquals(emptyMap<String, Any>(), kit.featureKit.getValue())
        dataFile.writeText(dataFile.readText().replace("Hi", "Bye"))
        Thread.sleep(1500)
        // Config stays empty even after Bye is written and 1500 ms have passed, which shows that
        // close stopped polling.
        assertEquals(emptyMap<String, Any>(), kit.configKit.getValue())
    }
}
