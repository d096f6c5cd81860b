/*
 * Sign-in services the login screen calls (see ShopServer.kt):
 * - WeChat's sign-in server (https://api.weixin.qq.com/sns/oauth2/access_token) can't be had: this is
 *   a plain stand-in for it, not WeChat's service. authorize(openid, unionid) is what the WeChat app
 *   does when its user confirms a login: it hands out a one-time code; the app's exchange of that code
 *   answers the openid and unionid, any other code errcode 40029.
 *   The app's URL stays as written: ShopServer is also the JVM's https proxy (https.proxyHost /
 *   https.proxyPort); Http tunnels a CONNECT to this server over TLS (Tls below) with a self-signed
 *   certificate for WECHAT_HOST and the app's two hosts, made by the JDK's keytool when the server
 *   starts, and ShopServer.start has the JVM's HttpsURLConnection trust it.
 * - Alipay: mall-pay/pay/ali/auth gives the auth info string AuthTask.authV2 takes, from the seed's
 *   "alipayApps" row and a fresh target_id. Alipay itself (authV2) is the real SDK and answers
 *   unauthorised here.
 */
package stubs.server

import com.google.gson.JsonObject
import java.io.File
import java.net.Socket
import java.security.KeyStore
import java.security.Security
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

object SignInApi : Area {
    const val WECHAT_HOST = "api.weixin.qq.com"

    class AlipayApp(var appId: String = "", var pid: String = "")

    class WeChatGrant(val openid: String, val unionid: String)

    val alipayApps = ShopServer.table("alipayApps", AlipayApp::class.java)
    private val codes = mutableMapOf<String, WeChatGrant>()

    /** The WeChat app's side: its user confirmed the login; the code goes back to the app in SendAuth.Resp. */
    @Synchronized
    fun authorize(openid: String, unionid: String): String =
        UUID.randomUUID().toString().replace("-", "").also { codes[it] = WeChatGrant(openid, unionid) }

    override fun register(routes: Routes) {
        // Only code and grant_type are read here, so any appid and secret pass in this stub,
        // unlike WeChat's service, which rejects an appid or secret it does not know.
        routes.get("sns/oauth2/access_token", WECHAT_HOST) { call ->
            val grant = synchronized(this) { codes.remove(call.text("code")) }
            Reply.json(JsonObject().apply {
                if (grant == null || call.text("grant_type") != "authorization_code") {
                    addProperty("errcode", 40029)
                    addProperty("errmsg", "invalid code")
                } else {
                    addProperty("access_token", UUID.randomUUID().toString())
                    addProperty("expires_in", 7200)
                    addProperty("refresh_token", UUID.randomUUID().toString())
                    addProperty("openid", grant.openid)
                    addProperty("scope", "snsapi_userinfo")
                    addProperty("unionid", grant.unionid)
                }
            })
        }
        routes.post("mall-pay/pay/ali/auth") { _ ->
            val app = alipayApps.firstOrNull() ?: throw Fail("支付宝未配置")
            ok(data = "apiname=com.alipay.account.auth&app_id=${app.appId}&app_name=mc&auth_type=AUTHACCOUNT" +
                "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=${app.pid}&product_id=APP_FAST_LOGIN" +
                "&scope=kuaijie&sign_type=RSA2&target_id=${UUID.randomUUID().toString().replace("-", "")}")
        }
    }

    /** TLS for the hosts ShopServer answers over https: the app's two hosts and WECHAT_HOST. */
    object Tls {
        val HOSTS = listOf(ShopServer.APP_HOST, ShopServer.ADMIN_HOST, WECHAT_HOST)

        private val context: SSLContext by lazy {
            val pass = "stand-in".toCharArray()
            val file = File.createTempFile("sign-in", ".p12").apply { delete(); deleteOnExit() }
            val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair",
                "-keystore", file.path, "-storetype", "PKCS12", "-storepass", String(pass), "-alias", "host",
                "-keyalg", "EC", "-dname", "CN=$WECHAT_HOST", "-ext", HOSTS.joinToString(",", "SAN=") { "dns:$it" }, "-validity", "30")
                .redirectErrorStream(true).start()
            val output = keytool.inputStream.reader().readText()
            check(keytool.waitFor() == 0) { output }
            val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, pass) } }
            SSLContext.getInstance("TLS", "SunJSSE").apply {
                init(KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, pass) }.keyManagers,
                    TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(store) }.trustManagers, null)
                // The JDK's TLS sets up its curves once per JVM, through the first security provider;
                // under Robolectric that is Conscrypt, which refuses some of them: set it aside meanwhile.
                val conscrypt = Security.getProvider("Conscrypt")?.also { Security.removeProvider(it.name) }
                try {
                    createSSLEngine()
                } finally {
                    conscrypt?.let { Security.insertProviderAt(it, 1) }
                }
            }
        }

        /** The JVM's HttpsURLConnection (xUtils uses it) trusts the certificate. */
        fun trust() = HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)

        /** The server side of a tunnelled connection. */
        fun accept(socket: Socket): Socket =
            (context.socketFactory.createSocket(socket, null, socket.port, true) as SSLSocket).apply { useClientMode = false }
    }
}
