/*
 * HTTP layer of the shop server replacement (see ShopServer.kt): a small HTTP/1.1 server on JDK
 * sockets that reads request lines leniently (un-encoded UTF-8 and spaces in the query), the
 * request context handlers see (Call), routing by host, method and path, and the app's envelope.
 */
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** A failed call: envelope [code] (500, or 405 for a missing or stale token) with [message] as msg. */
class Fail(message: String, val code: Int = 500) : Exception(message)

class Reply(val status: Int, val type: String, val body: ByteArray) {
    companion object {
        fun json(json: JsonObject, status: Int = 200) =
            Reply(status, "application/json;charset=UTF-8", ShopServer.gson.toJson(json).toByteArray())

        fun envelope(code: Int, msg: String, status: Int = 200) =
            json(JsonObject().apply { addProperty("code", code); addProperty("msg", msg) }, status)

        fun notFound(path: String) = envelope(404, "接口不存在: $path", 404)
    }
}

/** Success envelope: code 0, msg, data, and the given top-level keys. */
fun ok(vararg top: Pair<String, Any?>, data: Any? = null, msg: String = "操作成功"): Reply {
    val json = JsonObject()
    json.addProperty("code", 0)
    json.addProperty("msg", msg)
    if (data != null) json.add("data", ShopServer.gson.toJsonTree(data))
    top.forEach { (key, value) -> if (value != null) json.add(key, ShopServer.gson.toJsonTree(value)) }
    return Reply.json(json)
}

/** One request as handlers see it: host, method, path (no leading slash), query params, body. */
class Call(
    val host: String, val method: String, val path: String, val params: Map<String, String>,
    val headers: Map<String, String>, val body: ByteArray
) {
    internal var args: List<String> = emptyList()

    fun arg(index: Int): String = args[index]
    fun intArg(index: Int): Int = args[index].toIntOrNull() ?: throw Fail("参数错误: ${args[index]}")

    fun text(name: String): String = params[name] ?: ""
    fun need(name: String, msg: String = "缺少参数: $name"): String = params[name]?.takeIf { it.isNotBlank() } ?: throw Fail(msg)
    fun double(name: String): Double? = params[name]?.trim()?.toDoubleOrNull()
    fun int(name: String): Int? = double(name)?.toInt()

    val user: User? get() = ShopServer.userByToken(params["token"])
    fun requireUser(): User = user ?: throw Fail("登录已失效，请重新登录", 405)

    fun json(): JsonElement = JsonParser.parseString(String(body, Charsets.UTF_8))

    /** The [page]th slice of [limit] rows (page from 1, limit 10 unless given). */
    fun <T> page(list: List<T>): List<T> {
        val limit = (int("limit") ?: 10).coerceAtLeast(1)
        val page = (int("page") ?: 1).coerceAtLeast(1)
        return list.drop((page - 1) * limit).take(limit)
    }

    /**
     * An uploaded file: the multipart field [field], or the whole body when it is not multipart (xUtils
     * sends a lone file that way); its file name and bytes.
     */
    fun upload(field: String): Pair<String, ByteArray>? {
        val type = headers["content-type"] ?: ""
        if (!type.startsWith("multipart/", true)) {
            if (body.isEmpty()) return null
            val ext = type.substringAfter('/', "").substringBefore(';').trim().lowercase().replace("jpeg", "jpg")
            return "upload.$ext" to body
        }
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return null
        val delimiter = "--$boundary".toByteArray()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val next = indexOf(body, delimiter, start + delimiter.size)
            if (headEnd < 0 || next < 0) return null
            val head = String(body, start, headEnd - start, Charsets.UTF_8)
            if (head.contains("name=\"$field\"")) {
                val fileName = head.substringAfter("filename=\"", "").substringBefore('"')
                return fileName to body.copyOfRange(headEnd + 4, next - 2)
            }
            start = next
        }
        return null
    }

    private fun indexOf(data: ByteArray, part: ByteArray, from: Int): Int {
        for (i in from..data.size - part.size) {
            if (part.indices.all { data[i + it] == part[it] }) return i
        }
        return -1
    }
}

class Route(val host: String, val method: String, val parts: List<String>, val handler: (Call) -> Reply)

class Routes {
    private val list = mutableListOf<Route>()

    fun isEmpty() = list.isEmpty()

    /** A path like "admart/info/{id}"; each {..} part is an argument (Call.arg). */
    fun post(path: String, host: String = ShopServer.APP_HOST, handler: (Call) -> Reply) = add("POST", path, host, handler)

    fun get(path: String, host: String = ShopServer.APP_HOST, handler: (Call) -> Reply) = add("GET", path, host, handler)

    private fun add(method: String, path: String, host: String, handler: (Call) -> Reply) {
        list += Route(host, method, path.split('/'), handler)
    }

    internal fun dispatch(call: Call): Reply {
        val host = if (list.any { it.host == call.host }) call.host else ShopServer.APP_HOST
        val parts = call.path.split('/')
        val matches = list.filter { route ->
            route.host == host && route.parts.size == parts.size &&
                route.parts.indices.all { route.parts[it].startsWith("{") || route.parts[it] == parts[it] }
        }
        if (matches.isEmpty()) return Reply.notFound(call.path)
        val route = matches.filter { it.method == call.method || (it.method == "GET" && call.method == "HEAD") }
            .minByOrNull { route -> route.parts.count { it.startsWith("{") } }
            ?: return Reply.envelope(500, "请求方式不支持: ${call.method}", 405)
        call.args = route.parts.indices.filter { route.parts[it].startsWith("{") }.map { parts[it] }
        return try {
            route.handler(call)
        } catch (e: Fail) {
            Reply.envelope(e.code, e.message ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.envelope(500, "服务器错误: ${e.message}")
        }
    }
}

internal object Http {
    fun serve(server: ServerSocket, handle: (Call) -> Reply) {
        thread(isDaemon = true, name = "shop-server") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true, name = "shop-server-call") { exchange(socket, handle) }
            }
        }
    }

    private fun exchange(socket: Socket, handle: (Call) -> Reply): Unit = socket.use {
        try {
            val input = BufferedInputStream(socket.getInputStream())
            val line = readLine(input)?.takeIf { it.isNotBlank() } ?: return
            val headers = mutableMapOf<String, String>()
            while (true) {
                val header = readLine(input) ?: break
                if (header.isEmpty()) break
                headers[header.substringBefore(':').trim().lowercase()] = header.substringAfter(':', "").trim()
            }
            val method = line.substringBefore(' ').uppercase()
            if (method == "CONNECT") { // an https URL through the proxy: tunnelled to this server over TLS
                val known = line.substringAfter(' ').substringBefore(':') in SignInApi.Tls.HOSTS
                socket.getOutputStream().apply { write("HTTP/1.1 ${if (known) "200 Connection established" else "502 Bad Gateway"}\r\n\r\n".toByteArray()); flush() }
                if (known) exchange(SignInApi.Tls.accept(socket), handle)
                return
            }
            val last = line.lastIndexOf(' ')
            var target = if (last > method.length && line.substring(last + 1).startsWith("HTTP/")) {
                line.substring(method.length + 1, last)
            } else line.substring(method.length).trimStart()
            var host = headers["host"] ?: ""
            if (target.startsWith("http://", true) || target.startsWith("https://", true)) {
                val rest = target.substringAfter("://")
                host = rest.takeWhile { it != '/' && it != '?' }
                target = rest.substring(host.length)
            }
            val body = readBody(input, headers)
            val call = Call(
                host.substringBefore(':').lowercase(), method, target.substringBefore('?').removePrefix("/"),
                jsonFields(body) + parseQuery(target.substringAfter('?', "")), headers, body
            )
            val reply = handle(call)
            val out = socket.getOutputStream()
            val reason = mapOf(200 to "OK", 404 to "Not Found", 405 to "Method Not Allowed")[reply.status] ?: "Error"
            out.write(("HTTP/1.1 ${reply.status} $reason\r\nContent-Type: ${reply.type}\r\n" +
                "Content-Length: ${reply.body.size}\r\nConnection: close\r\n\r\n").toByteArray())
            if (method != "HEAD") out.write(reply.body)
            out.flush()
        } catch (e: IOException) {
            // the client went away
        }
    }

    private fun readLine(input: InputStream): String? {
        val bytes = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (bytes.size() == 0) null else bytes.toString("UTF-8").trimEnd('\r')
            if (b == '\n'.code) return bytes.toString("UTF-8").trimEnd('\r')
            bytes.write(b)
        }
    }

    private fun readBody(input: InputStream, headers: Map<String, String>): ByteArray {
        val data = DataInputStream(input)
        if (headers["transfer-encoding"]?.contains("chunked", true) == true) {
            val out = ByteArrayOutputStream()
            while (true) {
                val size = (readLine(input) ?: break).substringBefore(';').trim().toInt(16)
                if (size == 0) break
                out.write(ByteArray(size).also { data.readFully(it) })
                readLine(input)
            }
            while (readLine(input)?.isNotEmpty() == true) Unit
            return out.toByteArray()
        }
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        return ByteArray(length).also { data.readFully(it) }
    }

    /** Query text: '+' is a space and valid %XX escapes are decoded; un-encoded UTF-8 text is taken as it is. */
    private fun parseQuery(query: String): Map<String, String> =
        query.split('&').filter { it.isNotEmpty() }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    private fun decode(text: String): String {
        if (!text.contains('%') && !text.contains('+')) return text
        val bytes = text.toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < bytes.size) {
            val hi = if (i + 2 < bytes.size && bytes[i] == '%'.code.toByte()) Character.digit(bytes[i + 1].toInt(), 16) else -1
            val lo = if (hi >= 0) Character.digit(bytes[i + 2].toInt(), 16) else -1
            if (lo >= 0) {
                out.write(hi * 16 + lo); i += 3
            } else {
                out.write(if (bytes[i] == '+'.code.toByte()) ' '.code else bytes[i].toInt()); i++
            }
        }
        return String(out.toByteArray(), Charsets.UTF_8)
    }
}

/** The plain fields of a JSON object body: the app sends some calls' params that way. */
private fun jsonFields(body: ByteArray): Map<String, String> = try {
    val json = JsonParser.parseString(String(body, Charsets.UTF_8))
    if (!json.isJsonObject) emptyMap()
    else json.asJsonObject.entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }
} catch (e: Exception) {
    emptyMap()
}
