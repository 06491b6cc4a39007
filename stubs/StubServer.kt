/*
 * Stand-in for the app's servers, which can't be had here; not the real service. It answers on this
 * machine what the app calls: https://device-portal.example/AndroidServlet (login),
 * https://backend.example/AndroidServlet (availability, sign up) and https://gps-service.example/
 * AndroidServlet (tracked points), with the reply texts of Utils.Constant. Its state (users, the devices
 * registered to them, the points received) lives in memory for as long as it runs. The JVM reaches it
 * through stubs/hosts and the trust store that the build makes (see pom.xml).
 */
package stubs

import com.ralrano.trackingapp.Utils.Constant
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer(keystore: String = System.getProperty("stub.keystore"), password: String = "stubpass") {
    class User(val password: String, val mobile: String, val email: String)

    val users: MutableMap<String, User> = ConcurrentHashMap()
    val devices: MutableMap<String, String> = ConcurrentHashMap()
    val points = CopyOnWriteArrayList<Map<String, String>>()

    private val loopback = InetAddress.getLoopbackAddress()
    val https = HttpsServer.create(InetSocketAddress(loopback, 443), 0)
    private val random = SecureRandom()

    init {
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(keystore).use { keys.load(it, password.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password.toCharArray())
        val tls = SSLContext.getInstance("TLS")
        tls.init(keyManagers.keyManagers, null, null)
        https.httpsConfigurator = HttpsConfigurator(tls)
        https.createContext("/AndroidServlet", ::handle)
    }

    fun start() = apply { https.start() }

    fun stop() {
        https.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (name, value) = it.split("=", limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val (code, reply) = try {
            200 to answer(query)
        } catch (e: IllegalArgumentException) {
            400 to (e.message ?: "Bad request")
        }
        val body = reply.toByteArray()
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
        // A point counts as received once its reply has gone out.
        if (code == 200 && query["opr"] == null) points.add(query)
    }

    private fun answer(query: Map<String, String>): String {
        fun param(name: String) = requireNotNull(query[name]?.takeIf { it.isNotEmpty() }) { "Missing $name" }
        return when (query["opr"]) {
            "checkavail" -> if (param("username") in users) Constant.apiResAlreadyExist else Constant.apiResUseUserName
            "newregister" -> register(param("username"), param("mobile"), param("email"), param("imei"))
            "alreadyreg" -> login(param("username"), param("password"), param("imei"))
            null -> {
                listOf(Constant.apiPARM_LAT, Constant.apiPARM_LANG, Constant.apiPARM_IMEI).forEach(::param)
                "Location saved"
            }
            else -> throw IllegalArgumentException("Unknown opr")
        }
    }

    @Synchronized
    private fun register(username: String, mobile: String, email: String, imei: String): String {
        if (username in users) return Constant.apiResErrSignUpOtherUsername
        if (imei in devices) return Constant.apiResImeiAlreadyExist
        // Sign up sends no password: a real server would mail one; this one prints it.
        val password = (1..8).map { "abcdefghjkmnpqrstuvwxyz23456789"[random.nextInt(31)] }.joinToString("")
        users[username] = User(password, mobile, email)
        devices[imei] = username
        println("stub server: registered '$username' with password $password")
        return Constant.apiResDeviceAddedSuccessfully
    }

    private fun login(username: String, password: String, imei: String): String {
        val user = users[username] ?: return Constant.apiUsernameNotAvailable
        if (user.password != password) return Constant.apiResWrongPassword
        devices[imei] = username
        return Constant.apiResDeviceAddedSuccessfully
    }
}
