package com.bririrel.android.wallpapers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bririrel.android.wallpapers.repository.PullState
import com.bririrel.android.wallpapers.ui.MainActivity
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperOrder
import com.bririrel.android.wallpapers.vo.WallpaperRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubs.WallpaperServer

class GridTest : AppTestSupport() {
    private val twelveHours = 12 * 3600000L
    private val recent = entries.sortedByDescending { it.date }.map { it.id }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun recentTabShowsEveryPageInTheServersOrder() {
        val list = grid(start(), 0)
        waitFor("the recent pages") { shownIds(list) == recent }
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
        stopServer()
        val list = grid(start(), 0)
        waitFor("the error row") { list.findViewById<View>(R.id.retry_button)?.visibility == View.VISIBLE }
        assertTrue(list.findViewById<TextView>(R.id.error_msg).text.isNotEmpty())
        startServer()
        list.findViewById<View>(R.id.retry_button).performClick()
        waitFor("the recent pages") { shownIds(list) == recent }
    }

    @Test
    fun aTabPulledOverTwelveHoursAgoIsRefreshedFromTheServer() {
        // A stale listing that ended with the server's last page, pulled 13 hours ago.
        val stale = Wallpaper("stale.png", 1, null, null, null).apply { unitLast = recent.size }
        onIo {
            db().wallpapers().insert(listOf(stale))
            db().wallpapers().insertOrder(listOf(WallpaperOrder(1, "recent")))
            db().wallpapers().insertRate(listOf(WallpaperRate("recent", System.currentTimeMillis() - twelveHours - 3600000L)))
        }
        val list = grid(start(), 0)
        waitFor("the fresh first page") {
            shownIds(list).take(WallpaperServer.PAGE_SIZE) == recent.take(WallpaperServer.PAGE_SIZE)
        }
        assertTrue(stale.id !in shownIds(list))
    }

    @Test
    fun checkNetworkPullRecordsTheFirstCheckAndPullsOnlyTwelveHoursLater() {
        val repository = ServiceLocator.instance(app).getRepository()
        fun check(): PullState? {
            val state = repository.checkNetworkPull("popular")
            waitFor("the check") { state.value != PullState.LOADING }
            return state.value
        }
        assertEquals(PullState.LOADED_NAK, check())
        val recorded = onIo { db().wallpapers().getLast("popular") }
        assertTrue(recorded > 0)
        assertEquals(PullState.LOADED_NAK, check())
        assertEquals(recorded, onIo { db().wallpapers().getLast("popular") })

        onIo { db().wallpapers().insertRate(listOf(WallpaperRate("popular", recorded - twelveHours - 1))) }
        assertEquals(PullState.LOADED_ACK, check())
        assertTrue(onIo { db().wallpapers().getLast("popular") } >= recorded)
    }
}
