package com.bririrel.android.wallpapers.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the wallpapers of the category named by the extra "categoryName", as GridFragment shows a
 * tab.
 */
class CategoriesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = GridFragment().apply {
                arguments = Bundle().apply {
                    putString("categoryName", intent.getStringExtra("categoryName"))
                }
            }
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .commit()
        }
    }
}
