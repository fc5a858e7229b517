/*
 * Holds the tab on screen and exposes its paged list, load state and refresh state. Setting
 * tabName makes map ask the repository for a listing with page size 30, and each switchMap then
 * follows that listing's own LiveData. A separate pullTab value drives nrcdState, the pull check
 * of the tab.
 */
package com.bririrel.android.wallpapers.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bririrel.android.wallpapers.repository.PullState
import com.bririrel.android.wallpapers.repository.inDb.DbWallpaperRepository

class WallpaperViewModel(private val repository: DbWallpaperRepository) : ViewModel() {
    private val tabName = MutableLiveData<String>()
    /**
     * map runs only while one of the derived LiveData is observed. Until then repoResult.value is
     * null, and refresh and retry do nothing.
     */
    private val repoResult = Transformations.map(tabName) {
        repository.wallpapersOfTab(it, 30)
    }
    val wallpapers = Transformations.switchMap(repoResult) { it.pagedList }
    val networkState = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }

    private val pullTab = MutableLiveData<String>()
    val nrcdState: LiveData<PullState> = Transformations.switchMap(pullTab) {
        // Each new pullTab value starts a fresh check for that tab and drops the previous one.
        repository.checkNetworkPull(it)
    }

    /**
     * Reading it starts the twelve-hour check of the shown tab, whose result nrcdState gives.
     */
    val networkRefreshCountdown: String?
        get() = tabName.value.also { pullTab.value = it }

    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    // A view made again for the same tab keeps its listing.
    fun showTab(tab: String) {
        if (tabName.value != tab) {
            tabName.value = tab
        }
    }

    fun retry() {
        repoResult.value?.retry?.invoke()
    }
}
