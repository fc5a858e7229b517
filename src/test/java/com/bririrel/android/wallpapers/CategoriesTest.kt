/*
 * Checks the category screens against the replacement server. The category page of MainActivity is
 * checked for its names and order, for an icon loading into one row, and for a tap starting
 * CategoriesActivity with the chosen name. A CategoriesActivity is checked for showing exactly one
 * category's wallpapers from the served data.
 */
package com.bririrel.android.wallpapers

import android.content.Intent
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bririrel.android.wallpapers.ui.CategoriesActivity
import com.bririrel.android.wallpapers.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CategoriesTest : AppTestSupport() {
    @Test
    fun theListShowsTwelveSortedCategoriesWithIconsAndATapOpensOne() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Position 2 is the categories page. Its list only exists once the pager has made and laid
        // out that page, hence the wait.
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 2
        waitFor("the category list") { activity.findViewById<ListView>(R.id.categories_listview) != null }
        val listView = activity.findViewById<ListView>(R.id.categories_listview)
        val names = (0 until listView.adapter.count).map { listView.adapter.getItem(it) as String }
        assertEquals(listOf("Animals", "Cats", "City", "Dogs", "Flowers", "Food", "Love", "Music",
            "Nature", "Sky", "Space", "Sports"), names)
        // getView builds row 3 outside the ListView's own layout, so the test can read its text
        // and wait for its icon.
        val row = listView.adapter.getView(3, null, listView)
        assertEquals("Dogs", row.findViewById<TextView>(R.id.tv).text)
        waitFor("the icon") { row.findViewById<ImageView>(R.id.iv).drawable != null }

        // This runs the list's item click listener as a tap on position 3 with id 3. The activity
        // it asks for is recorded, not started.
        listView.performItemClick(row, 3, 3)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CategoriesActivity::class.java.name, started.component!!.className)
        assertEquals("Dogs", started.getStringExtra("categoryName"))
    }

    @Test
    fun aCategoryShowsOnlyItsWallpapers() {
        val intent = Intent(app, CategoriesActivity::class.java).putExtra("categoryName", "Cats")
        val activity = Robolectric.buildActivity(CategoriesActivity::class.java, intent).setup().get()
        val cats = entries.filter { "Cats" in it.categories }.map { it.id }
        // The expected ids come from the same JSON the server serves, filtered in file order, so
        // the list must match in both members and order.
        waitFor("the category's wallpapers") { shownIds(grid(activity, 0)) == cats }
    }
}
