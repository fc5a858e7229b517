package com.bririrel.android.wallpapers

import androidx.viewpager.widget.ViewPager
import com.bririrel.android.wallpapers.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import stubs.WallpaperServer

/**
 * The README's start command: MainActivity against the replacement server, printing what the
 * screen shows once the first page is in.
 */
class AppStart : AppTestSupport() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        println("Tabs: " + (0 until pager.adapter!!.count).joinToString(" | ") { pager.adapter!!.getPageTitle(it)!! })
        val list = grid(activity, 0)
        waitFor("the first page") { shownIds(list).size >= WallpaperServer.PAGE_SIZE }
        println("${pager.adapter!!.getPageTitle(0)}: ${shownIds(list).size} wallpapers from ${server!!.url}")
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            // The image URL that Glide loads into the grid item.
            val request = child.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            val model = request?.javaClass?.getDeclaredField("model")?.apply { isAccessible = true }?.get(request)
            println("  #${list.getChildAdapterPosition(child)} id ${shownIds(list)[list.getChildAdapterPosition(child)]}: $model")
        }
    }
}
