// Stand-in for the establishments' API server, which cannot be had here: a small HTTP server on
// 127.0.0.1 that answers from the JSON files of a data folder (stubs/server/data by default).
//   GET apps?since=T                      the apps whose updatedAt is after T (seconds)
//   GET apps/{id}?since=T&languages=a,b   that app's content in the first listed language it has,
//                                         empty when not changed after T; 404 for an unknown id
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer(port: Int, private val dataDir: File = File("stubs/server/data")) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/apps") { exchange -> exchange.use { answer(it) } }
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val params = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val since = params["since"]?.toLongOrNull() ?: 0L
        val body = when (path.size) {
            1 -> changedApps(since).toString()
            2 -> content(path[1], since, params["languages"].orEmpty().split(','))?.toString()
            else -> null
        }
        val bytes = (body ?: "not found").toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body != null) "application/json" else "text/plain")
        exchange.sendResponseHeaders(if (body != null) 200 else 404, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun changedApps(since: Long): JSONArray {
        val apps = JSONArray(File(dataDir, "apps.json").readText())
        return JSONArray().also { changed ->
            for (i in 0 until apps.length()) {
                val app = apps.getJSONObject(i)
                if (app.getLong("updatedAt") > since) changed.put(app)
            }
        }
    }

    private fun content(id: String, since: Long, languages: List<String>): JSONObject? {
        val file = File(dataDir, "app-$id.json")
        if (!file.isFile) return null
        val byLanguage = JSONObject(file.readText())
        val language = languages.firstOrNull { byLanguage.has(it) } ?: byLanguage.keys().next()
        val content = byLanguage.getJSONObject(language)
        return if (content.getJSONObject("detail").getLong("lastUpdateTime") > since) content else JSONObject()
    }
}
