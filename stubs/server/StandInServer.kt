/*
 * Stand-in for the servers the app talks to, which can't be reached here: the app's own backend
 * (getAppDetail), TikTok's oEmbed, the TikTok download page that the app reads in a WebView,
 * Instagram post pages and the media files they all point at. It answers from the files in
 * stubs/server/data and listens on 127.0.0.1 on a free port.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class StandInServer(private val dataDir: File = File("stubs/server/data")) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val tiktokVideo = Regex("tiktok\\.com/@([^/?]+)/video/(\\d+)")

    init {
        server.createContext("/vx/api/core/getAppDetail") { answer(it, appDetail(query(it)["appId"])) }
        server.createContext("/oembed") { answer(it, oEmbed(query(it)["url"].orEmpty())) }
        server.createContext("/download") { answer(it, downloadPage(query(it)["url"].orEmpty()), "text/html") }
        server.createContext("/p/") { answer(it, postPage(it.requestURI.path.split("/")[2]), "text/html") }
        server.createContext("/media/") { media(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun read(name: String) = File(dataDir, name).readText().replace("{base}", baseUrl)

    private fun appDetail(appId: String?): String? {
        val app = JsonParser().parse(read("apps.json")).asJsonObject.getAsJsonObject(appId ?: return null)
            ?: return null
        return JsonObject().apply { add("data", app) }.toString()
    }

    private fun oEmbed(url: String): String? {
        val (user, id) = tiktokVideo.find(url)?.destructured ?: return null
        return Gson().toJson(
            mapOf(
                "title" to "Video $id by @$user",
                "author_name" to user,
                "author_url" to "https://www.tiktok.com/@$user",
                "thumbnail_url" to "$baseUrl/media/thumb.png"
            )
        )
    }

    /** The download page for a TikTok video: no watermark, watermark and music links. */
    private fun downloadPage(url: String): String? {
        val id = tiktokVideo.find(url)?.groupValues?.get(2) ?: return null
        val links = listOf("clip.mp4?v=$id-0", "clip.mp4?v=$id-1", "sound.mp3?v=$id")
            .joinToString("") { "<p><a class=\"download\" href=\"$baseUrl/media/$it\" rel=\"nofollow\">Get it</a></p>" }
        return "<html><body><h2>Download links</h2>$links</body></html>"
    }

    /** An Instagram post page: its media lies in a script, under graphql.shortcode_media. */
    private fun postPage(code: String): String? {
        val post = JsonParser().parse(read("posts.json")).asJsonObject.getAsJsonObject(code) ?: return null
        val graphql = JsonObject().apply { add("graphql", JsonObject().apply { add("shortcode_media", post) }) }
        return "<html><head><script type=\"text/javascript\">window._sharedData = $graphql;</script></head><body></body></html>"
    }

    private fun media(exchange: HttpExchange) {
        val file = File(dataDir, "media/" + exchange.requestURI.path.substringAfterLast('/'))
        answer(exchange, if (file.isFile) file.readBytes() else null, "application/octet-stream")
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun answer(exchange: HttpExchange, body: Any?, type: String = "application/json") {
        val bytes = when (body) {
            null -> "{\"error\":\"not found\"}".toByteArray()
            is ByteArray -> body
            else -> body.toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", if (body == null) "application/json" else type)
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * Starts one server for this JVM and points the app's Client at it through the
         * socialdownload.backendUrl and socialdownload.tiktokUrl settings; returns its address.
         */
        fun startForApp(): String {
            System.getProperty("socialdownload.backendUrl")?.let { return it }
            val url = StandInServer().baseUrl
            System.setProperty("socialdownload.backendUrl", url)
            System.setProperty("socialdownload.tiktokUrl", url)
            return url
        }
    }
}
