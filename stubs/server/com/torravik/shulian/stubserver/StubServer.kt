// Stands in for the app's backend: the /v1 API, the IP lookup (/query/) and the upload host
// (/upload), plus the files they hand out (GET /<path>). In memory, on 127.0.0.1:8360.
package com.torravik.shulian.stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.torravik.shulian.model.IpInfo
import com.torravik.shulian.model.VO
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

object StubServer {
    const val PORT = 8360
    const val BASE_URL = "http://127.0.0.1:$PORT/"

    /** Everything the server knows; replaced by [reset]. Read it afresh, don't keep it. */
    @Volatile
    var state = State()
        private set

    /** Prints one line per request. */
    @Volatile
    var verbose = false

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = Routes().apply { account(); content(); shop(); wifi(); applets(); profile() }
    private val handler = HttpHandler { handle(it) }

    // Each Robolectric sandbox loads its own copy of this object, but the port is one per JVM:
    // the socket is bound once and always answers with the copy that called start() last.
    private const val SLOT = "com.torravik.shulian.stubserver.handler"

    fun start() {
        val props = System.getProperties()
        synchronized(props) {
            @Suppress("UNCHECKED_CAST")
            val slot = props[SLOT] as AtomicReference<HttpHandler>? ?: AtomicReference<HttpHandler>().also { ref ->
                val server = bind()
                server.createContext("/") { ex -> ref.get().handle(ex) }
                server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
                // The dispatcher thread inherits daemon status from the thread that starts it.
                Thread { server.start() }.apply { isDaemon = true; start(); join() }
                props[SLOT] = ref
            }
            slot.set(handler)
        }
    }

    /** Another run on this machine may hold the port for a while: wait for it (up to 10 min). */
    private fun bind(): HttpServer {
        repeat(600) {
            try {
                return HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
            } catch (e: BindException) {
                Thread.sleep(1000)
            }
        }
        return HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
    }

    /** Drops every user, order, upload… and goes back to the seeded catalogue and settings. */
    fun reset() = synchronized(this) { state = State() }

    /** Runs [block] on the state while no request is being answered. */
    fun <T> edit(block: State.() -> T): T = synchronized(this) { state.block() }

    @JvmStatic
    fun main(args: Array<String>) {
        verbose = true
        start()
        println("stub server on $BASE_URL")
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith("/v1/") -> api(ex, path.removePrefix("/v1/"))
                path == "/query/" || path == "/query" -> ex.json(200, ipInfo(ex.remoteAddress.address))
                path == "/upload" -> upload(ex)
                else -> file(ex, path.removePrefix("/"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { ex.reply(500, "text/plain", "server error".toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, name: String) {
        val route = routes.table[name] ?: return ex.json(404, VO<Any>(404, "接口不存在", null))
        if (ex.requestMethod != "POST") return ex.json(405, VO<Any>(405, "请求方式错误", null))
        val form = parseForm(ex.requestURI.rawQuery) + parseForm(String(ex.requestBody.readBytes(), Charsets.UTF_8))
        val token = ex.requestHeaders.getFirst("token")?.takeIf { it.isNotEmpty() }
        val vo = synchronized(this) {
            val s = state
            val call = Call(s, form, token, token?.let { s.tokens[it] })
            try {
                if (route.auth) call.user
                val data = route.run(call)
                VO(200, call.msg, if (data == null || data == Unit) emptyMap<String, Any>() else data)
            } catch (f: Fail) {
                VO<Any>(f.code, f.message ?: "", null)
            }
        }
        if (verbose) println("[stub] /v1/$name $form -> ${vo.code} ${vo.msg}")
        ex.json(200, vo)
    }

    private fun ipInfo(addr: InetAddress): IpInfo {
        val place = when {
            addr.isLoopbackAddress -> listOf("中国", "广东", "深圳", "南山", "电信")
            addr.isSiteLocalAddress -> listOf("中国", "广东", "广州", "天河", "联通")
            else -> return IpInfo("err", addr.hostAddress, arrayListOf())
        }
        return IpInfo("ok", addr.hostAddress, ArrayList<Any>(place))
    }

    private fun upload(ex: HttpExchange) {
        val q = parseForm(ex.requestURI.rawQuery)
        val key = q["key"].orEmpty().removePrefix("/")
        val bytes = ex.requestBody.readBytes()
        val answer = synchronized(this) {
            when {
                ex.requestMethod != "POST" -> 405 to mapOf("error" to "method not allowed")
                q["token"] !in state.uploadTokens -> 401 to mapOf("error" to "invalid upload token")
                key.isEmpty() || ".." in key || key.startsWith("v1/") -> 400 to mapOf("error" to "invalid key")
                else -> {
                    state.files[key] = bytes
                    200 to mapOf("key" to key, "hash" to Images.sha1(bytes))
                }
            }
        }
        if (verbose) println("[stub] upload $key (${bytes.size} bytes) -> ${answer.first}")
        ex.json(answer.first, answer.second)
    }

    private fun file(ex: HttpExchange, path: String) {
        val bytes = synchronized(this) { state.file(path) }
            ?: return ex.reply(404, "text/plain; charset=utf-8", "not found".toByteArray())
        val type = when (path.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "mp4" -> "video/mp4"
            "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        ex.reply(200, type, if (ex.requestMethod == "HEAD") ByteArray(0) else bytes)
    }

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
        }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun HttpExchange.json(status: Int, body: Any) =
        reply(status, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))

    private fun HttpExchange.reply(status: Int, type: String, body: ByteArray) {
        responseHeaders.set("Content-Type", type)
        sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) responseBody.use { it.write(body) }
    }
}

internal class Route(val auth: Boolean, val run: Call.() -> Any?)

/** The route table: path under /v1/ → handler. [auth] routes answer 401 without a known token. */
internal class Routes {
    val table = HashMap<String, Route>()
    fun pub(path: String, run: Call.() -> Any?) { table[path] = Route(false, run) }
    fun auth(path: String, run: Call.() -> Any?) { table[path] = Route(true, run) }
}

internal class Fail(val code: Int, msg: String) : RuntimeException(msg)

internal fun fail(msg: String, code: Int = 400): Nothing = throw Fail(code, msg)

internal fun ensure(ok: Boolean, msg: String) { if (!ok) fail(msg) }

/** One /v1 request: its form fields, the caller and the answer's message. */
internal class Call(val s: State, val form: Map<String, String>, val token: String?, private val me: User?) {
    var msg = "操作成功"
    val user: User get() = me ?: throw Fail(401, "请先登录")

    fun str(key: String) = form[key]?.trim().orEmpty()
    fun int(key: String) = str(key).toIntOrNull() ?: 0
    fun ids(key: String) = str(key).split(',').mapNotNull { it.trim().toIntOrNull() }

    /** page is 1-based; count defaults to 10. */
    fun <T> paged(list: List<T>): ArrayList<T> {
        val count = int("count").takeIf { it > 0 } ?: 10
        val page = int("page").coerceAtLeast(1)
        return ArrayList(list.drop((page - 1) * count).take(count))
    }

    fun mobile(key: String = "mobile") = str(key).also { ensure(MOBILE.matches(it), "请输入正确的手机号") }

    companion object {
        val MOBILE = Regex("^1\\d{10}$")
    }
}
