package com.bririrel.android.wallpapers.repository.inDb

import androidx.annotation.MainThread
import androidx.paging.PagedList
import androidx.paging.PagingRequestHelper
import com.bririrel.android.wallpapers.api.WallpaperApi
import com.bririrel.android.wallpapers.util.createStatusLiveData
import com.bririrel.android.wallpapers.vo.Wallpaper
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Asks the server for a tab's first page when the tab is empty in the db, and for the page after
 * the tab's last cursor when the list reaches its end. Responses are stored by insertToDb.
 */
class TabBoundaryCallback(
    private val tabName: String,
    private val wallpaperApi: WallpaperApi,
    private val insertToDb: (String, WallpaperApi.WallpaperResponse?) -> Unit,
    private val ioExecutor: Executor,
    private val version: Int,
    private val language: String
) : PagedList.BoundaryCallback<Wallpaper>() {

    val helper = PagingRequestHelper()
    val networkState = helper.createStatusLiveData()

    // A list computed before the first page was stored can still arrive empty: that page is
    // asked for once.
    @Volatile
    private var pageStored = false

    // Only "recent" and "popular" use getTop, as in DbWallpaperRepository.refresh.
    private val isTop = tabName == "recent" || tabName == "popular"

    @MainThread
    override fun onZeroItemsLoaded() {
        if (pageStored) {
            return
        }
        helper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL) {
            val call = if (isTop) wallpaperApi.getTop(tabName, version, language)
            else wallpaperApi.getCatTop(version, tabName, language)
            call.enqueue(createWebserviceCallback(it))
        }
    }

    /**
     * The cursor of the tab's last stored page; after a restart, the one kept in the last row.
     */
    @MainThread
    override fun onItemAtEndLoaded(itemAtEnd: Wallpaper) {
        helper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER) {
            val last = Wallpaper.categoriesLast[tabName] ?: itemAtEnd.unitLast
            val call = if (isTop) wallpaperApi.getTopAfter(tabName, version, last, language)
            else wallpaperApi.getCatTopAfter(version, tabName, last, language)
            call.enqueue(createWebserviceCallback(it))
        }
    }

    private fun createWebserviceCallback(it: PagingRequestHelper.Callback)
            : Callback<WallpaperApi.WallpaperResponse> {
        return object : Callback<WallpaperApi.WallpaperResponse> {
            override fun onFailure(call: Call<WallpaperApi.WallpaperResponse>, t: Throwable) {
                it.recordFailure(t)
            }

            override fun onResponse(
                call: Call<WallpaperApi.WallpaperResponse>,
                response: Response<WallpaperApi.WallpaperResponse>
            ) {
                // A non-success status comes without a page: it is a failure, which retry repeats.
                if (!response.isSuccessful) return it.recordFailure(HttpException(response))
                ioExecutor.execute {
                    insertToDb(tabName, response.body())
                    pageStored = true
                    it.recordSuccess()
                }
            }
        }
    }
}
