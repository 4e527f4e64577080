// Stand-in for the app's backend (base https://service.example/), which cannot be had here. It serves
// the calls the app makes, from the data in backend.json, and checks each API request's sign the
// way app.sign.SignInterceptor computes it. Compiled with the tests, never into the app.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Collections
import java.util.TreeMap

class BackendServer(private val dataFile: File = File("stubs/server/backend.json"), port: Int = 0) {

    /** What backend.json holds; tests and a person may change it while the server runs. */
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    var secretKey: String = data["secretKey"].asString

    /** The feedback received, in order: each with "contact" and "content". */
    val suggestions: MutableList<Map<String, String?>> = Collections.synchronizedList(ArrayList())

    private val gson = GsonBuilder().serializeNulls().create()
    // The app signs GET values with this Gson (app.util.JsonUtils): same escaping, same output.
    private val signGson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        api("/cwqlds/api/config/loadAppConfig") { _, _ -> data["config"] }
        api("/cwqlds/api/config/appUpgradeInfo") { ex, _ -> upgradeInfo(ex) }
        api("/sxttpjc/api/common/suggestion") { _, body ->
            val req = JsonParser.parseString(body).asJsonObject
            suggestions.add(mapOf("contact" to req["contact"]?.takeIf { !it.isJsonNull }?.asString,
                "content" to req["content"]?.takeIf { !it.isJsonNull }?.asString))
            null
        }
        // The release file is a plain link (the app downloads it without signing), like a CDN file.
        server.createContext("/download/") { ex ->
            val file = File(dataFile.parentFile, ex.requestURI.path.substringAfterLast('/'))
            if (!file.isFile) send(ex, 404, "not found".toByteArray(), "text/plain")
            else send(ex, 200, file.readBytes(), "application/vnd.android.package-archive")
        }
        server.createContext("/suggestions") { ex ->
            send(ex, 200, gson.toJson(suggestions).toByteArray(), "application/json; charset=UTF-8")
        }
    }

    fun start(): BackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** An API call: sign checked, then the answer in the app's envelope (code 1 = success). */
    private fun api(path: String, handle: (HttpExchange, String) -> Any?) {
        server.createContext(path) { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = if (ex.requestHeaders.getFirst("sign") != sign(ex, body)) {
                envelope(1001, "sign mismatch", null)
            } else {
                envelope(1, "success", handle(ex, body))
            }
            send(ex, 200, reply.toByteArray(), "application/json; charset=UTF-8")
        }
    }

    private fun envelope(code: Int, msg: String, payload: Any?): String {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("msg", msg)
        o.add("data", gson.toJsonTree(payload))
        return gson.toJson(o)
    }

    /** The latest release; isEnabled only when it is newer than the caller's appVersion. */
    private fun upgradeInfo(ex: HttpExchange): JsonObject {
        val release = data["release"].asJsonObject
        val file = File(dataFile.parentFile, release["file"].asString)
        val appVersion = query(ex)["appVersion"]?.firstOrNull() ?: ""
        val info = JsonObject()
        info.addProperty("version", release["version"].asString)
        info.addProperty("description", release["description"].asString)
        info.addProperty("androidSize", String.format("%.2fM", file.length() / 1048576.0))
        info.addProperty("isEnabled", compareVersions(release["version"].asString, appVersion) > 0)
        info.addProperty("isForcedUpgrade", release["isForcedUpgrade"].asBoolean)
        info.addProperty("androidPackageUrl", "http://${ex.requestHeaders.getFirst("Host")}/download/${file.name}")
        return info
    }

    /** The server side of SignInterceptor: MD5 (upper case) of the signed text. */
    private fun sign(ex: HttpExchange, body: String): String {
        val path = ex.requestURI.path
        val text = StringBuilder()
        if (ex.requestMethod == "GET") {
            // GET: for each query key in order, its values sorted and JSON-encoded; then path, key.
            for ((_, values) in TreeMap(query(ex))) text.append(signGson.toJson(values.sorted()).trim())
            text.append(path).append(secretKey)
        } else {
            // Any other method: the raw body, "POST", path, key.
            text.append(body).append("POST").append(path).append(secretKey)
        }
        return MessageDigest.getInstance("MD5").digest(text.toString().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
    }

    private fun query(ex: HttpExchange): Map<String, List<String>> {
        val raw = ex.requestURI.rawQuery ?: return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.groupBy(
            { URLDecoder.decode(it.substringBefore('='), "UTF-8") },
            { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") })
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Numeric dotted compare: "1.10" > "1.9", missing parts count as 0. */
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.trim().toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.trim().toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}

/** Starts the stand-in: args [port (0 or none = a free one)] [data file]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val server = BackendServer(File(args.getOrNull(1) ?: "stubs/server/backend.json"), port).start()
    println("Backend stand-in at ${server.url}")
}
