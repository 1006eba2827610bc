package app.galvilix.sdk

object NetworkController {
    val update = Publisher()

    fun getLatestData(): String {
        return HttpClient.makeRequest("init")
    }

    fun startUpdateInterval(galvilix: GalviLix) {
        setInterval(Config["pollingInterval"].toString().toLong(), {
            val res = HttpClient.makeRequest("update")
            update.publish(res, "")
        }, galvilix)
    }
}
