/*
 * Replacement for the wallpaper server at Constants.BASE_URL, which can't be had here. It answers
 * the app's requests on 127.0.0.1, computed from stubs/wallpapers.json and the request, and serves
 * the placeholder images in stubs/images under the three URL starts it hands out.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class WallpaperServer(port: Int = 0, private val dir: File = File("stubs")) {
    private class Entry(
        val id: Int, val file: String, val name: String, val author: String, val link: String,
        val date: String, val popularity: Int, val categories: List<String>, val licenses: List<String>
    )

    private val entries = Gson().fromJson(File(dir, "wallpapers.json").readText(), Array<Entry>::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") {
            try {
                handle(it)
            } finally {
                it.close()
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val path = exchange.requestURI.path
        val body: Any? = when (path) {
            "/cgi-bin/recent.py" -> page(entries.sortedByDescending { it.date }, query)
            "/cgi-bin/popular.py" -> page(entries.sortedByDescending { it.popularity }, query)
            "/cgi-bin/cat.py" -> page(entries.filter { query["cat"] in it.categories }, query)
            "/cgi-bin/detail.py" -> entries.find { it.id.toString() == query["id"] }?.let {
                mapOf("detail" to mapOf("name" to it.name, "link" to it.link, "creator" to it.author,
                    "categories" to it.categories, "licenses" to it.licenses))
            }
            else -> null
        }
        // /images/<grid, thumb or full>/<file> gives that size's placeholder for a known file.
        val image = File(dir, "images/${path.split("/").getOrNull(2)}.png")
        if (body != null) {
            send(exchange, "application/json", Gson().toJson(body).toByteArray())
        } else if (path.startsWith("/images/") && image.isFile && entries.any { path.endsWith("/" + it.file) }) {
            send(exchange, "image/png", image.readBytes())
        } else {
            exchange.sendResponseHeaders(404, -1)
        }
    }

    /**
     * The page after the cursor last (the count of the list's items sent before it), and the
     * cursor of its end.
     */
    private fun page(list: List<Entry>, query: Map<String, String>): Any {
        val last = query["last"]?.toInt() ?: 0
        val files = list.drop(last).take(PAGE_SIZE)
        return mapOf("wallpapers" to mapOf(
            "fullUrlStart" to "$url/images/full",
            "gridUrlStart" to "$url/images/grid",
            "thumbUrlStart" to "$url/images/thumb",
            "last" to last + files.size,
            "total" to list.size,
            "version" to query["v"],
            "files" to files.map { mapOf("file" to it.file, "id" to it.id) }
        ))
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
