/*
 * Shows a fixed, alphabetically sorted list of wallpaper categories, each row an image and a
 * localized name, and opens CategoriesActivity for the tapped row. onCreateView binds the Glide
 * request manager first, then builds a TreeMap from category names to drawables and hands its keys
 * and values to the row adapter and the click handler in the same order. onResume rebinds Glide
 * and, when there is no connected network, schedules one recheck 100 ms later, which goes on only
 * while the activity is alive and the fragment visible.
 */
package com.bririrel.android.wallpapers.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bririrel.android.wallpapers.R

import java.util.TreeMap

class CategoriesFragment: Fragment() {
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Set in onCreateView before any row is built, because every row's getView loads its image
     * through it; onResume sets it again.
     */
    private lateinit var requestManager : RequestManager
    /**
     * Called on an existing instance but carries none of its state over; the new fragment has no
     * arguments.
     */
    fun newInstance() : CategoriesFragment {
        return  CategoriesFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requestManager = Glide.with(this)
        val view = inflater.inflate(R.layout.categories, container, false)
        makeListview(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        requestManager = Glide.with(this)
        // An offline result here is not acted on at once; it is checked again after a short delay.
        if (!networkIsConnected()) {
            timedNetworkConnectionTest()
        }
    }
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }
    fun timedNetworkConnectionTest () {
        // The handler is created on the thread running onResume, so the recheck runs there after
        // 100 ms.
        Handler().postDelayed({
            if (!networkIsConnected()) {
                var activity = getActivity()
                // Skips reporting when the fragment was detached, the activity is closing or the
                // fragment is hidden during the delay.
                if ((activity != null)
                    && (!activity.isFinishing()) && isVisible()) {
                    networkFailed()
                }
            }
        }, 100)
    }
    private fun networkFailed() {
        //  todo - network test failed - use another way of expressing this eventually
    }
    /**
     * Returns false when the fragment has no context, when the service is unavailable or when
     * there is no active network; it returns true only if the active network reports connected.
     */
    private fun networkIsConnected(): Boolean {
        connectivityManager = context?.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager == null) connectivityManager = context?.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        val activeNetworkInfo = if (connectivityManager != null)
            connectivityManager!!.activeNetworkInfo
        else
            null

        return activeNetworkInfo?.isConnected ?: false
    }
    private fun setListview(parent: View, listAdapter: MyCatAdapter, listValues: Array<String>) {
        val listv = parent.findViewById<ListView>(R.id.categories_listview)
        listv?.adapter = listAdapter
        // Position i indexes the same array the adapter displays, so a tap always yields the name
        // shown on that row.
        listv.setOnItemClickListener { adapterView, view, i, l ->
            val categoryName = listValues[i]
            launchCategory(categoryName)
        }
    }

    private fun launchCategory(categoryName: String) {
        // The activity receives the localized display name under the key "categoryName", not a
        // resource id.
        val categoryActivity = Intent(context, CategoriesActivity::class.java)
        categoryActivity.putExtra("categoryName",categoryName)
        startActivity(categoryActivity)
    }
    private fun makeListview(parent: View) {
        val drawableNames : Map<String, Int> = makeDrawableNameMap()
        // A TreeMap iterates keys and values in the same sorted order, so names[n] and
        // drawables[n] belong together; if "Animals" sorts first, cat_animals is drawable 0.
        val stringArr  = drawableNames.keys.toTypedArray()
        setListview(parent, MyCatAdapter(stringArr, drawableNames.values), stringArr)
    }
    /**
     * If two category strings are equal in some locale, the later put replaces the earlier
     * drawable and the list has one row fewer.
     */
    private fun makeDrawableNameMap() : Map<String, Int> {
        //  makes sure the keys are in alphabetical order
        return TreeMap<String, Int>().apply {
            this[getString(R.string.category_animals)] = R.drawable.cat_animals
            this[getString(R.string.category_cats)] = R.drawable.cat_cats
            this[getString(R.string.category_city)] = R.drawable.cat_city
            this[getString(R.string.category_dogs)] = R.drawable.cat_dogs
            this[getString(R.string.category_flowers)] = R.drawable.cat_flowers
            this[getString(R.string.category_food)] = R.drawable.cat_food
            this[getString(R.string.category_love)] = R.drawable.cat_love
            this[getString(R.string.category_music)] = R.drawable.cat_music
            this[getString(R.string.category_nature)] = R.drawable.cat_nature
            this[getString(R.string.category_sky)] = R.drawable.cat_sky
            this[getString(R.string.category_space)] = R.drawable.cat_space
            this[getString(R.string.category_sports)] = R.drawable.cat_sports
        }
    }
    /**
     * Keeps its own arrays of names and drawables, both indexed by list position.
     */
    private inner class MyCatAdapter(from: Array<String>, c: Collection<Int>) :
        ArrayAdapter<String>(context,
            R.layout.my_simple_list_item, from) {
        private val names: Array<String> = from
        private val drawables: Array<Int> = c.toTypedArray()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each call inflates a fresh row, with the image at iv and the name at tv.
            val cv = layoutInflater.inflate(R.layout.my_simple_list_item, null, true)
            val image = cv.findViewById<ImageView>(R.id.iv)
            // Image loads go through the fragment-bound request manager, so they follow this
            // fragment's lifecycle.
            requestManager
                .load(drawables[position])
                .into(image)
            val text = cv.findViewById<TextView>(R.id.tv)
            text.text = names[position]
            return cv
        }
    }

}
