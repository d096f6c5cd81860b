/*
 * Replacement of the shop's server (NetworkBase.NETWORK_IP and NETWORK_IP_ADMIN), which can't be
 * had here. It keeps its state in memory, seeded from stubs/server/seed.json (read from the working
 * directory, the project root), and computes every answer from that state and the request.
 *
 * Entry points (tests and the start command run it in-process):
 * - ShopServer.start(): Int  binds 127.0.0.1 on a free port, loads the seed, and points the JVM's
 *   proxy settings (https.proxyHost / https.proxyPort, and http.* for the files below) at itself, so
 *   the app's URLs (https://app.recruit-portal.example/..., https://manage.recruit-portal.example/...)
 *   stay as written: a CONNECT to either host, or to the sign-in stand-in's (SignInApi), is answered
 *   by this server over TLS (SignInApi.Tls); the request's host tells the app side from the admin side.
 *   Calling it again returns the same port and points the proxy settings at it again: each
 *   Robolectric sandbox (e.g. another graphics mode) holds its own copy of this server.
 * - ShopServer.stop(), ShopServer.reset() (back to the seed: tables, tokens, SMS codes, files).
 * - SMS gateway stand-in: each login/sendCode prints "SMS <phone> <code>" and keeps the last code per
 *   phone: ShopServer.smsCode(phone).
 * - State for tests: ShopServer.users, ShopServer.tokens, ShopServer.files, the tables of each area
 *   (CatalogueApi.goods, ...), ShopServer.userByToken(token).
 * - Uploads (api/oss/upload) are kept in ShopServer.files and served back at
 *   http://app.recruit-portal.example/files/<name>; the seed's "images" are solid-colour PNGs served
 *   the same way.
 * Replies use the app's envelope: code 0 with msg, data and top-level keys; 500 with msg; 405 when
 * a call that needs a user has a missing or stale token.
 * The HTTP layer (Http.kt) sits on plain JDK sockets: as the https proxy it takes a CONNECT and
 * goes on over TLS on the same connection.
 * Endpoints are grouped by area (PublicApi, CatalogueApi, AccountApi, SignInApi); an area is added with one line
 * in areas().
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** A seeded collection: filled from the seed's array under [key] on every reset. */
class Table<T>(val key: String, private val type: Class<T>) : ArrayList<T>() {
    internal fun load(seed: JsonObject) {
        clear()
        seed.getAsJsonArray(key)?.forEach { add(ShopServer.gson.fromJson(it, type)) }
    }

    fun nextId(id: (T) -> Int): Int = (maxOfOrNull(id) ?: 0) + 1
}

/** An area of endpoints (catalogue, account, ...): registers its routes once. */
interface Area {
    fun register(routes: Routes)
}

class User(
    var userId: Int = 0, var phone: String = "", var password: String = "", var payPassword: String = "",
    var userNumber: String = "", var userName: String = "", var realName: String = "", var idCard: String = "",
    var sex: Int = 0, var birth: String = "", var picImg: String = "", var status: Int = 1,
    var amount: Double = 0.0, var userType: String = "1", var regeistTime: String = "", var createBy: String = "",
    var updateTime: String = "", var updateBy: String = "", var idcardFrontImg: String = "", var idcardBackImg: String = "",
    var recommendId: Int = 0, var wx: String = "", var openid: String = "", var unionid: String = "",
    var openidApp: String = "", var zfb: String = "", var salt: String = ""
)

/** An amount of money rounded to the fen, as balances and bills keep it. */
fun money(value: Double): Double = BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toDouble()

class SmsCode(val verifyType: String, val code: String)

class StoredFile(val type: String, private val make: () -> ByteArray) {
    val bytes: ByteArray by lazy(make)
}

object ShopServer {
    const val APP_HOST = "app.recruit-portal.example"
    const val ADMIN_HOST = "manage.recruit-portal.example"
    const val FILES = "http://$APP_HOST/files/"
    private const val SEED = "stubs/server/seed.json"

    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val tables = mutableListOf<Table<*>>()
    val users = table("users", User::class.java)
    val tokens = mutableMapOf<String, Int>()
    val smsCodes = mutableMapOf<String, SmsCode>()
    val files = mutableMapOf<String, StoredFile>()
    private val routes = Routes()
    private val random = Random()
    private var socket: ServerSocket? = null

    private fun areas(): List<Area> = listOf(
        PublicApi,
        CatalogueApi,
        AccountApi,
        OrderApi,
        FavouriteApi,
        SignInApi,
        GoodsApi,
        MerchantApi,
        MineApi,
        InfoApi,
        PayApi,
        RedEnvelopeApi,
        AdminApi,
    )

    fun <T> table(key: String, type: Class<T>): Table<T> = Table(key, type).also { tables += it }

    @Synchronized
    fun start(): Int {
        socket?.let { return proxyTo(it.localPort) }
        if (routes.isEmpty()) {
            routes.get("files/{name}") { call ->
                files[call.arg(0)]?.let { Reply(200, it.type, it.bytes) } ?: Reply.notFound(call.path)
            }
            areas().forEach { it.register(routes) }
        }
        reset()
        val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        socket = server
        Http.serve(server) { call -> synchronized(this) { routes.dispatch(call) } }
        return proxyTo(server.localPort)
    }

    private fun proxyTo(port: Int): Int {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port.toString())
        SignInApi.Tls.trust()
        return port
    }

    @Synchronized
    fun stop() {
        val server = socket ?: return
        socket = null
        if (System.getProperty("http.proxyPort") == server.localPort.toString()) {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
        server.close()
    }

    @Synchronized
    fun reset() {
        val seed = JsonParser.parseString(File(SEED).readText()).asJsonObject
        tables.forEach { it.load(seed) }
        tokens.clear()
        smsCodes.clear()
        files.clear()
        seed.getAsJsonArray("images")?.forEach {
            val image = it.asJsonObject
            val color = image["color"].asString.removePrefix("#").toInt(16)
            files[image["name"].asString] = StoredFile("image/png") {
                solidPng(image["width"].asInt, image["height"].asInt, color)
            }
        }
    }

    // ---- users and tokens ----

    fun userByToken(token: String?): User? = tokens[token]?.let { id -> users.firstOrNull { it.userId == id } }

    /** A login: the user's earlier tokens go stale. */
    fun newToken(user: User): String {
        dropTokens(user)
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.userId
        return token
    }

    fun dropTokens(user: User) {
        tokens.values.removeAll { it == user.userId }
    }

    // ---- SMS gateway stand-in ----

    fun sendSms(phone: String, verifyType: String): String {
        val code = String.format("%06d", random.nextInt(1000000))
        smsCodes[phone] = SmsCode(verifyType, code)
        println("SMS $phone $code")
        return code
    }

    fun smsCode(phone: String): String? = smsCodes[phone]?.code

    /** Checks the last code sent to [phone] for [verifyType]; a code that passes is used up. */
    fun checkSms(phone: String, verifyType: String, code: String) {
        val sent = smsCodes[phone]
        if (sent == null || sent.verifyType != verifyType || sent.code != code.trim()) throw Fail("验证码错误或已失效")
        smsCodes.remove(phone)
    }

    // ---- files ----

    /** Keeps an upload and returns the URL it is served at. */
    fun storeFile(fileName: String, bytes: ByteArray): String {
        val ext = fileName.substringAfterLast('.', "").lowercase().ifEmpty { "bin" }
        val name = UUID.randomUUID().toString().replace("-", "") + "." + ext
        val type = when (ext) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "application/octet-stream"
        }
        files[name] = StoredFile(type) { bytes }
        return FILES + name
    }

    private fun solidPng(width: Int, height: Int, rgb: Int): ByteArray {
        val raw = ByteArray((width * 3 + 1) * height)
        for (y in 0 until height) {
            var p = y * (width * 3 + 1) + 1
            repeat(width) {
                raw[p++] = (rgb shr 16).toByte(); raw[p++] = (rgb shr 8).toByte(); raw[p++] = rgb.toByte()
            }
        }
        val packed = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw) } }.toByteArray()
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val name = type.toByteArray()
            data.writeInt(body.size); data.write(name); data.write(body)
            data.writeInt(CRC32().apply { update(name); update(body) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", packed)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
}
