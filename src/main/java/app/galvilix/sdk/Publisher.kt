/*
 * Fans out value changes to callbacks: subscribe stores each handler under a random ten-character
 * key and returns a Subscription that removes that key, and publish calls every stored handler
 * with the current and previous values.
 */
package app.galvilix.sdk

class Publisher {
    private val subscribers = HashMap<String, ((currentValue: Any, prevValue: Any) -> Unit)>()

    fun subscribe(handler: (currentValue: Any, prevValue: Any) -> Unit): Subscription {

        val key = getRandomString(10)
        subscribers[key] = handler

        val subscription = Subscription {
            subscribers.remove(key)
        }

        return subscription
    }

    fun publish(currentValue: Any, prevValue: Any) {
        // Iterates a copy, so handlers may unsubscribe while publish is running.
        for ((key, handler) in subscribers.toMap()) {
            handler(currentValue, prevValue)
        }
    }

    private fun getRandomString(length: Int) : String {
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }
}
