// Uses the SDK as an app would, against the stand-in service started by hand (see README).
package example

import app.galvilix.sdk.GalviLix

fun main() {
    // The key's part before the colon must not be empty (see the test's SDK key check); polling
    // runs every 1000 ms.
    val kit = GalviLix.initializeKit(
        "example-api-key:MDLvPcS7Lhv6ZTFgE7GzHw==",
        hashMapOf("id" to "user-1"),
        hashMapOf("baseUrl" to "localhost", "port" to "8080", "http" to true, "pollingInterval" to 1000)
    )
    val title = kit.configKit.getItem("title")
    println("title = ${title.getStringValue()}")
    println("maxItems = ${kit.configKit.getItem("maxItems").getIntValue()}")
    println("checkout = ${kit.configKit.getGroup("checkout").getValue()}")
    val newCheckout = kit.featureKit.getItem("newCheckout")
    println("newCheckout for a user in DE = ${newCheckout.getBoolValue(hashMapOf("country" to "DE"))}")
    println("newCheckout for a user in FR = ${newCheckout.getBoolValue(hashMapOf("country" to "FR"))}")
    // The callback receives the new value first and then the previous one.
    title.change.subscribe { value, prevValue -> println("title changed from $prevValue to $value") }
    // 1500 ms is longer than the 1000 ms pollingInterval, so one poll can finish before the title
    // is read again.
    Thread.sleep(1500)
    println("after one poll, title = ${title.getStringValue()}")
    GalviLix.close()
    // After close the kits are cleared, so this prints an empty map.
    println("closed; config is now ${kit.configKit.getValue()}")
}
