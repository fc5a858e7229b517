/*
 * Hosts a three-page ViewPager whose page titles come from titles. The pages are made on demand:
 * positions 0 and 1 become GridFragments that receive their position as "tabType", and position 2
 * becomes the category list.
 */
package com.bririrel.android.wallpapers.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bririrel.android.wallpapers.R

/**
 * The launcher: the recent and popular tabs and the category list, one page each.
 */
class MainActivity : AppCompatActivity() {
    private val titles = intArrayOf(R.string.tab_recent, R.string.tab_popular, R.string.tab_categories)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<ViewPager>(R.id.pager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = titles.size

                override fun getPageTitle(position: Int) = getString(titles[position])

                override fun getItem(position: Int): Fragment {
                    // Position 2 must stay the tab_categories title. The order of titles and these
                    // positions have to match.
                    if (position == 2) {
                        return CategoriesFragment().newInstance()
                    }
                    return GridFragment().apply {
                        arguments = Bundle().apply { putInt("tabType", position) }
                    }
                }
            }
    }
}
