/*
 * Holds the test helpers. FakeServer is a local HTTP server that records each request as a path
 * and body and answers from a reply table. Env reaches the Robolectric App and its default SDK
 * instance, waits for the instance's task queue or for a main-looper condition, and opens the
 * instance's database for row counts. Env.instance clears cached storage adapters and drains
 * pending startup tasks. When given a server, it points the instance's base URL at that server.
 */
package core

import android.database.sqlite.SQLiteDatabase
import app.core.StorageFactory
import com.example.thegivingmovement.App
import com.sun.net.httpserver.HttpServer
import core.internal.SdkHolder
import model.SdkInstance
import org.robolectric.RuntimeEnvironment
import storage.ComponentRegistry
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Local stand-in of the SDK's server: answers each path with the code and body set in [replies]. */
class FakeServer : AutoCloseable {
    /**
     * The server thread appends to requests while tests read them, hence a copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<Pair<String, String>>()
    val replies = HashMap<String, Pair<Int, String>>()
    /**
     * Port 0 lets the system pick a free port; the context on "/" handles every path.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val path = ex.requestURI.path
            requests.add(path to ex.requestBody.bufferedReader().readText())
            // A path with no reply gets 404 with an empty body.
            val (code, body) = replies[path] ?: (404 to "")
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count
            // is sent.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            ex.close()
        }
        start()
    }
    /**
     * Built from the bound port, so it is known only after the server has started.
     */
    val url = "http://127.0.0.1:${server.address.port}"
    fun paths() = requests.map { it.first }
    override fun close() = server.stop(0)
}

/** The app Robolectric started and the SDK instance it created. */
object Env {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    fun instance(server: FakeServer? = null): SdkInstance {
        // Reading app makes sure the Robolectric application exists, and the cast fails if it is
        // not App.
        app
        // Clears the cached storage adapters, so later lookups build them again for this test.
        synchronized(StorageFactory::class.java) { StorageFactory.storageAdapters.clear() }
        val instance = SdkHolder.defaultInstance!!
        // Drains before the base URL is changed, so queued startup work runs first.
        drain(instance)
        if (server != null) instance.initConfig.baseUrl = server.url
        return instance
    }

    fun drain(instance: SdkInstance) {
        // Waits for a no-op task queued behind earlier submissions; get throws TimeoutException
        // after 20 seconds.
        instance.taskHandler.submit(Runnable {}).get(20, TimeUnit.SECONDS)
    }

    /** Runs the main looper until check holds, for up to five seconds. */
    fun waitFor(check: () -> Boolean) {
        // 100 rounds with 50 ms sleeps give about five seconds. If check never holds, the method
        // just returns.
        for (i in 0 until 100) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    fun db(instance: SdkInstance): SQLiteDatabase = ComponentRegistry.of(instance, app).dbAdapter.databaseHelper.writableDatabase

    fun count(instance: SdkInstance, table: String): Long =
        android.database.DatabaseUtils.queryNumEntries(db(instance), table)
}
