/*
 * Shows a paged grid of wallpapers for the "recent" or "popular" tab, or for a named category, fed
 * by LiveData from WallpaperViewModel. onCreateView gets the view model through a factory that
 * builds it from the ServiceLocator repository, tells it which tab to show, then initAdapter
 * connects the wallpapers, network state and pull state streams to a WallpapersAdapter. The scroll
 * position is saved as the first fully visible item in onSaveInstanceState, read back into lastPos
 * in onActivityCreated, and applied once when the next page list arrives. A pull state of
 * LOADED_ACK makes the model refresh.
 */
package com.bririrel.android.wallpapers.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bririrel.android.wallpapers.GlideApp
import com.bririrel.android.wallpapers.R
import com.bririrel.android.wallpapers.ServiceLocator
import com.bririrel.android.wallpapers.repository.NetworkState
import com.bririrel.android.wallpapers.repository.PullState
import com.bririrel.android.wallpapers.vo.Wallpaper

@Suppress("RedundantOverride")
class GridFragment: Fragment() {
    private lateinit var model: WallpaperViewModel
    private val LAST_POSITION = "lastPosition"
    /**
     * -1 marks "nothing to restore"; scrollToPriorPosition ignores any negative value.
     */
    private val DEFAULT_LAST_POSITION = -1
    var lastPos = DEFAULT_LAST_POSITION
    /**
     * Starting at 0 makes the first timeToLook call return true.
     */
    var lastTime = 0L
    companion object {
        const val DEFAULT_TAB = "recent"
    }
    /**
     * The new fragment's arguments get this instance's tab type, which is 0 when this instance has
     * no arguments.
     */
    fun newInstance() : GridFragment {
        return  GridFragment().apply {
            arguments = Bundle().apply {
                putInt("tabType", getTabType())
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_wallpaper, container, false)
        // The factory runs only if this fragment's store has no WallpaperViewModel yet; later
        // calls return the same model.
        model = getViewModel()

        val tabType = getTabType()
        // CategoriesActivity names its category instead of a tab type.
        model.showTab(arguments?.getString("categoryName") ?:
            when (tabType) {
                // Tab 0 is "recent", tab 1 is "popular"; a category name in the arguments
                // overrides both.
                0 -> "recent"
                1 -> "popular"
                else -> DEFAULT_TAB
            }
        )
        initAdapter(view)
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            // The restored value is -1 if nothing was saved or no item was fully visible when
            // state was saved.
            lastPos = savedInstanceState.getInt(LAST_POSITION, DEFAULT_LAST_POSITION)
        } else {
            lastPos = DEFAULT_LAST_POSITION
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when the fragment is not visible, so a later restore falls back to -1.
        if (isVisible) {
            val layoutManager : GridLayoutManager = view?.findViewById<RecyclerView>(R.id.list)
                ?.layoutManager as GridLayoutManager
            val first = layoutManager.findFirstCompletelyVisibleItemPosition()
            outState.putInt(LAST_POSITION, first)
        }
    }
    fun scrollToPriorPosition() {
        // lastPos is cleared before scrolling, so only the first list submitted after a restore
        // scrolls; later page loads keep the user's position.
        val priorPosition = lastPos
        if (priorPosition < 0)
            return
        lastPos = DEFAULT_LAST_POSITION
        // Posting moves the scroll to a later main-thread message instead of running it inside the
        // observer callback.
        Handler().post {
            run {
                view?.let {
                    it.findViewById<RecyclerView>(R.id.list)
                        .scrollToPosition(priorPosition)
                }
            }
        }
    }
    private fun getViewModel(): WallpaperViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // Needs an attached context; it runs on the first getViewModel call, made from
                // onCreateView.
                val repository = ServiceLocator.instance(context!!).getRepository()
                return WallpaperViewModel(repository) as T
            }
        })[WallpaperViewModel::class.java]
    }

    /**
     * Any value other than 1, including missing arguments where getInt returns 0, yields tab 0.
     */
    fun getTabType() : Int {
        arguments?.apply {
            val tabType = getInt("tabType")
            return when (tabType) {
                0 -> 0
                1 -> 1
                else -> 0
            }
        }
        return 0
    }
    /**
     * returns true at most once an hour
     */
    @Synchronized private fun timeToLook() : Boolean {
        // 60 × 60 × 1000 = 3,600,000 ms; with lastTime 0 the first call returns true, a call 30
        // minutes later returns false, and only a call more than one hour later returns true
        // again.
        val intervalInMillis = 60L * 60L * 1000L
        val delta = lastTime + intervalInMillis
        val now = System.currentTimeMillis()
        return if (now > delta) {
            lastTime = now
            true
        } else
            false
    }

    private fun initAdapter(view: View) {
        val glide = GlideApp.with(this)
        // The adapter's retry action calls model.retry().
        val adapter = WallpapersAdapter(glide) {
            model.retry()
        }
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.adapter = adapter
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not receive duplicate updates.
        model.wallpapers.observe(viewLifecycleOwner, Observer<PagedList<Wallpaper>> {
            adapter.submitList(it)
            scrollToPriorPosition()
            if (timeToLook()) {
                model.networkRefreshCountdown
            }
        })
        model.networkState.observe(viewLifecycleOwner, Observer {
            adapter.setNetworkState(it)
        })
        model.refreshState.observe(viewLifecycleOwner, Observer<NetworkState> {
        })
        // Only LOADED_ACK triggers a refresh; null and every other pull state are ignored.
        model.nrcdState.observe(viewLifecycleOwner, Observer<PullState> {
            if ((it != null)
                && (it == PullState.LOADED_ACK)
            )
                model.refresh()
        })
    }

}
