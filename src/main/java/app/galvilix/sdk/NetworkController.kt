/*
 * Fetches the initial data with one request. Once polling starts, it repeats an update request on
 * a background thread and publishes each body on update, with an empty previous value.
 */
@file:JvmName("NetworkControllerKt")

package app.galvilix.sdk

import kotlin.concurrent.thread

object NetworkController {
    val update = Publisher()

    fun getLatestData(): String {
        return HttpClient.makeRequest("init")
    }

    fun startUpdateInterval(galvilix: GalviLix) {
        // The interval is counted in 500 ms ticks, so a pollingInterval of 1200 fires after 1500
        // ms.
        setInterval(Config["pollingInterval"].toString().toLong(), {
            val res = HttpClient.makeRequest("update")
            update.publish(res, "")
        }, galvilix)
    }
}

// Runs the handler on a background thread every timeMillis until the kit is closed
fun setInterval(timeMillis: Long, handler: () -> Unit, galvilix: GalviLix) {
    thread {
        val tick = 500L
        var counter = 0L
        while (!galvilix.closed) {
            try {
                Thread.sleep(tick); counter += tick
                if (counter >= timeMillis && !galvilix.closed) {
                    // If the handler throws, counter is not reset, so it runs again on the next
                    // tick.
                    handler()
                    counter = 0L
                }
            } catch (e: Exception) {
            }
        }
    }
}
