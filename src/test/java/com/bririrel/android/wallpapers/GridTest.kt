/*
 * Tests run the main activity under Robolectric and check its wallpaper grids and repository
 * against the stub server's listing. Grid tests start the activity, take one tab's grid and wait
 * until its shown ids equal the entries sorted the way the stub server sorts that tab. Other tests
 * build DbWallpaperRepository against a server that answers 500, or seed the stored wallpapers,
 * tab orders and pull times to decide whether a tab is pulled again. The last two tests trace the
 * twelve-hour bound on that decision.
 */
package com.bririrel.android.wallpapers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bririrel.android.wallpapers.api.WallpaperApi
import com.bririrel.android.wallpapers.repository.PullState
import com.bririrel.android.wallpapers.repository.Status
import com.bririrel.android.wallpapers.repository.inDb.DbWallpaperRepository
import com.bririrel.android.wallpapers.ui.MainActivity
import com.bririrel.android.wallpapers.ui.WallpapersAdapter
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperOrder
import com.bririrel.android.wallpapers.vo.WallpaperRate
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubs.WallpaperServer

class GridTest : AppTestSupport() {
    /**
     * 12 × 3,600,000 ms = 43,200,000 ms.
     */
    private val twelveHours = 12 * 3600000L
    /**
     * Ids newest first, the same order recent.py pages in. Tests compare them with the whole grid,
     * so a match needs every page loaded, not just the first.
     */
    private val recent = entries.sortedByDescending { it.date }.map { it.id }

    /**
     * setup() drives the activity through create, start and resume, so its pager and tab grids
     * exist before the test looks them up.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun recentTabShowsEveryPageInTheServersOrder() {
        val list = grid(start(), 0)
        waitFor("the recent pages") { shownIds(list) == recent }
        // Every bound row is cast to ImageView; a drawable on each means its grid image was
        // fetched from the server's /images/grid path.
        waitFor("the grid's images") {
            (0 until list.childCount).all { (list.getChildAt(it) as ImageView).drawable != null }
        }
    }

    @Test
    fun popularTabShowsTheMostPopularFirst() {
        val list = grid(start(), 1)
        waitFor("the popular pages") {
            shownIds(list) == entries.sortedByDescending { it.popularity }.map { it.id }
        }
    }

    @Test
    fun aFailedPageShowsItsErrorAndItsRetryLoadsIt() {
        // With the server down, the first page's request fails and the grid shows its error row
        // instead of wallpapers.
        stopServer()
        val list = grid(start(), 0)
        waitFor("the error row") { list.findViewById<View>(R.id.retry_button)?.visibility == View.VISIBLE }
        assertTrue(list.findViewById<TextView>(R.id.error_msg).text.isNotEmpty())
        startServer()
        // The retry runs only after the restart, so this click must load the pages again from the
        // server.
        list.findViewById<View>(R.id.retry_button).performClick()
        waitFor("the recent pages") { shownIds(list) == recent }
    }

    @Test
    fun aTabWhoseViewIsMadeAgainFeedsOnlyItsNewGrid() {
        val main = start()
        val old = grid(main, 0)
        waitFor("the recent pages") { shownIds(old) == recent }
        val pager = main.findViewById<ViewPager>(R.id.pager)
        // Jumping two pages away and back makes the pager drop tab 0's view and build a new one.
        pager.setCurrentItem(2, false)
        pager.setCurrentItem(0, false)
        val list = grid(main, 0)
        assertNotSame(old, list)
        waitFor("the recent pages in the new grid") { shownIds(list) == recent }
        val oldList = (old.adapter as WallpapersAdapter).currentList
        val shown = (list.adapter as WallpapersAdapter).currentList
        // A new database row makes the tab publish a new list, which must reach only the adapter
        // of the current grid.
        onIo { db().wallpapers().insert(listOf(Wallpaper("new.png", 1, null, null, null))) }
        waitFor("the next list") { (list.adapter as WallpapersAdapter).currentList !== shown }
        assertSame(oldList, (old.adapter as WallpapersAdapter).currentList)
    }

    @Test
    fun aServerErrorIsAFailureAndLeavesTheStoredTab() {
        // A server that answers every request with an internal error.
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A length of -1 sends the status with no body.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        // The repository talks to this failing server rather than the stub, so each of its network
        // calls gets the 500.
        val repository = DbWallpaperRepository(db(),
            WallpaperApi.create(HttpUrl.parse("http://127.0.0.1:${failing.address.port}/")!!),
            ServiceLocator.instance(app).getDiskIOExecutor())
        val empty = repository.wallpapersOfTab("popular", WallpaperServer.PAGE_SIZE)
        // Observing the paged list starts its load; nothing is stored for "popular", so the first
        // page must come from the server.
        empty.pagedList.observeForever {}
        waitFor("the first page's failure") { empty.networkState.value?.status == Status.FAILED }

        onIo {
            db().wallpapers().insert(listOf(Wallpaper("stored.png", 1, null, null, null)))
            // The order row puts stored.png in the "recent" tab, so that tab has a stored listing
            // before the refresh.
            db().wallpapers().insertOrder(listOf(WallpaperOrder(1, "recent")))
        }
        val stored = repository.wallpapersOfTab("recent", WallpaperServer.PAGE_SIZE)
        stored.refreshState.observeForever {}
        stored.refresh()
        waitFor("the refresh's failure") { stored.refreshState.value?.status == Status.FAILED }
        // A failed refresh keeps the stored listing, so the count stays at 1.
        assertEquals(1, onIo { db().wallpapers().getWallpaperCount("recent") })
        failing.stop(0)
    }

    @Test
    fun aTabPulledOverTwelveHoursAgoIsRefreshedFromTheServer() {
        // A stale listing that ended with the server's last page, pulled 13 hours ago.
        val stale = Wallpaper("stale.png", 1, null, null, null).apply { unitLast = recent.size }
        onIo {
            db().wallpapers().insert(listOf(stale))
            db().wallpapers().insertOrder(listOf(WallpaperOrder(1, "recent")))
            // Pulled 13 hours ago, one hour past the bound.
            db().wallpapers().insertRate(listOf(WallpaperRate("recent", System.currentTimeMillis() - twelveHours - 3600000L)))
        }
        val list = grid(start(), 0)
        waitFor("the fresh first page") {
            shownIds(list).take(WallpaperServer.PAGE_SIZE) == recent.take(WallpaperServer.PAGE_SIZE)
        }
        // The refresh replaced the listing, so the stale row is not shown.
        assertTrue(stale.id !in shownIds(list))
    }

    @Test
    fun checkNetworkPullRecordsTheFirstCheckAndPullsOnlyTwelveHoursLater() {
        val repository = ServiceLocator.instance(app).getRepository()
        fun check(): PullState? {
            val state = repository.checkNetworkPull("popular")
            // The state starts as LOADING; the check is done once it changes.
            waitFor("the check") { state.value != PullState.LOADING }
            return state.value
        }
        // The first check records a pull time and answers LOADED_NAK, meaning no pull.
        assertEquals(PullState.LOADED_NAK, check())
        val recorded = onIo { db().wallpapers().getLast("popular") }
        assertTrue(recorded > 0)
        // A second check within twelve hours answers the same and leaves the recorded time
        // unchanged.
        assertEquals(PullState.LOADED_NAK, check())
        assertEquals(recorded, onIo { db().wallpapers().getLast("popular") })

        // Moving the record 1 ms past twelve hours makes the next check pull.
        onIo { db().wallpapers().insertRate(listOf(WallpaperRate("popular", recorded - twelveHours - 1))) }
        assertEquals(PullState.LOADED_ACK, check())
        assertTrue(onIo { db().wallpapers().getLast("popular") } >= recorded)
    }
}
