package com.bririrel.android.wallpapers

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bririrel.android.wallpapers.db.WallpaperDb
import com.bririrel.android.wallpapers.ui.GridFragment
import com.bririrel.android.wallpapers.ui.WallpapersAdapter
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.google.gson.Gson
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.WallpaperServer

/**
 * Runs the app against the replacement server, which Constants.BASE_URL is pointed at, with a
 * fresh locator and database for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestSupport {
    class Entry(val id: Int, val file: String, val name: String, val author: String, val link: String,
                val date: String, val popularity: Int, val categories: List<String>, val licenses: List<String>)

    companion object {
        private var port = 0
        var server: WallpaperServer? = null
        private val io = Executors.newSingleThreadExecutor()

        val entries: List<Entry> =
            Gson().fromJson(File("stubs/wallpapers.json").readText(), Array<Entry>::class.java).toList()

        /** Starts the server, on the port of its first start. */
        fun startServer() {
            server = WallpaperServer(port).also { it.start() }
            port = URI(server!!.url).port
        }

        fun stopServer() {
            server?.stop()
            server = null
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshApp() {
        if (server == null) startServer()
        System.setProperty("wallpapers.baseUrl", server!!.url)
        // These singletons outlive one test's Application.
        for (field in listOf(ServiceLocator.Companion::class.java.getDeclaredField("instance"),
                WallpaperDb::class.java.getDeclaredField("instance"))) {
            field.isAccessible = true
            field.set(null, null)
        }
        Wallpaper.categoriesLast.clear()
    }

    /**
     * Later tests get a fresh locator and database, but Wallpaper.categoriesLast is shared: this
     * test's requests are ended and its stores let finish.
     */
    @After
    fun endTheAppsWork() {
        stopServer()
        (ServiceLocator.instance(app).getDiskIOExecutor() as ExecutorService).submit {}.get()
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Room refuses the main thread, which is the test's. */
    fun <T> onIo(work: () -> T): T = io.submit(work).get()

    fun db() = WallpaperDb.getInstance(app)

    fun grid(activity: AppCompatActivity, tabType: Int): RecyclerView =
        activity.supportFragmentManager.fragments.filterIsInstance<GridFragment>()
            .first { it.getTabType() == tabType }.view!!.findViewById(R.id.list)

    fun shownIds(list: RecyclerView) =
        (list.adapter as WallpapersAdapter).currentList.orEmpty().map { it?.id }
}
