/*
 * Serves each tab's wallpapers as a paged list read from the Room database, using the network only
 * to fill and replace the stored rows. wallpapersOfTab builds the paged list over the tab's data
 * source and attaches a TabBoundaryCallback that stores fetched pages through insertResultIntoDb.
 * Each value on its refresh trigger runs refresh, which picks an endpoint, then deletes and
 * reinserts the tab's rows on ioExecutor. checkNetworkPull separately keeps one pull timestamp per
 * tab and reports whether twelve hours have passed since the last recorded pull.
 */
package com.bririrel.android.wallpapers.repository.inDb

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import com.bririrel.android.wallpapers.api.WallpaperApi
import com.bririrel.android.wallpapers.db.WallpaperDb
import com.bririrel.android.wallpapers.repository.Listing
import com.bririrel.android.wallpapers.repository.NetworkState
import com.bririrel.android.wallpapers.repository.PullState
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperOrder
import com.bririrel.android.wallpapers.vo.WallpaperRate
import java.util.Locale
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DbWallpaperRepository(
    val db: WallpaperDb,
    private val wallpaperApi: WallpaperApi,
    private val ioExecutor: Executor) {

    companion object {
        /**
         * version and language are sent with every request made here and are handed to the
         * boundary callback; language is read once, when the companion object is initialized.
         */
        private var version: Int = 49
        private var language: String = Locale.getDefault().toString()
    }

    internal fun insertResultIntoDb(tabName: String, body: WallpaperApi.WallpaperResponse?) {
        if (body == null) {
            return
        }
        val files = body.wallpapers.files
        db.runInTransaction {
            // Every file is stamped with the URL prefixes, total and last value of the response
            // envelope; a missing prefix throws at !!, and the transaction rolls back without
            // inserting any of this batch.
            val items = files.mapIndexed { _, it ->
                it.gridStart = body.wallpapers.gridUrlStart!!
                it.fullStart = body.wallpapers.fullUrlStart!!
                it.thumbStart = body.wallpapers.thumbUrlStart!!
                it.total = body.wallpapers.total
                it.unitLast = body.wallpapers.last
                return@mapIndexed it
            }
            // Shared map keyed by tab name, so each stored response replaces the tab's previous
            // last value.
            Wallpaper.categoriesLast[tabName] = body.wallpapers.last
            val rel: MutableList<WallpaperOrder> = mutableListOf()

            // One order row per file pairs its id with tabName, in response order; these rows tie
            // the wallpapers to the tab.
            for (element in files) {
                rel.add(WallpaperOrder(element.id, tabName))
            }
            // Both inserts run in the same transaction, so wallpapers and their tab links appear
            // together.
            db.wallpapers().insert(items)
            db.wallpapers().insertOrder(rel)

        }
    }

    @MainThread
    private fun refresh(tabName: String): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        networkState.value = NetworkState.LOADING

        // Only "recent" and "popular" go to getTop; any other name is treated as a category, e.g.
        // "nature" calls getCatTop(49, "nature", language).
        if(tabName == "recent" || tabName == "popular")
            wallpaperApi.getTop(tabName, version, language).enqueue(object : Callback<WallpaperApi.WallpaperResponse> {
                override fun onFailure(call: Call<WallpaperApi.WallpaperResponse>, t: Throwable) {// retrofit calls this on main thread so safe to call set value
                    networkState.value = NetworkState.error(t.message)
                }

                override fun onResponse(
                    call: Call<WallpaperApi.WallpaperResponse>,
                    response: Response<WallpaperApi.WallpaperResponse>
                ) {
                    // A non-success status leaves the stored tab and is reported as a failure.
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    // The response callback hands the database work to ioExecutor, so the main
                    // thread does not run the transaction.
                    ioExecutor.execute {
                        // The delete and the insert share one transaction, so the tab's paged list
                        // is never observed empty between them.
                        db.runInTransaction {
                            db.wallpapers().deleteByOrder(tabName)
                            insertResultIntoDb(tabName, response.body())
                        }
                        // since we are in bg thread now, post the result.
                        networkState.postValue(NetworkState.LOADED)
                    }
                }
            })
        else
            wallpaperApi.getCatTop(version, tabName, language).enqueue(object : Callback<WallpaperApi.WallpaperResponse> {
                override fun onFailure(call: Call<WallpaperApi.WallpaperResponse>, t: Throwable) {// retrofit calls this on main thread so safe to call set value
                    networkState.value = NetworkState.error(t.message)
                }

                // Same flow as the top branch, differing only in the endpoint called.
                override fun onResponse(call: Call<WallpaperApi.WallpaperResponse>, response: Response<WallpaperApi.WallpaperResponse>) {
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    ioExecutor.execute {
                        db.runInTransaction {
                            db.wallpapers().deleteByOrder(tabName)
                            insertResultIntoDb(tabName, response.body())
                        }
                        networkState.postValue(NetworkState.LOADED)
                    }
                }
            })
        return networkState
    }

    @MainThread
    fun checkNetworkPull(tab: String?): LiveData<PullState> {
        // Written inside the transaction and read after it on the same executor thread, so the
        // posted result matches the decision.
        var requestPull = false
        val networkManageState =  MutableLiveData<PullState>()
        networkManageState.value = PullState.LOADING

        // With a null tab nothing is recorded and the returned state stays LOADING.
        if (tab != null) {
            val nowTime = System.currentTimeMillis()
            val rate = WallpaperRate(tab,nowTime)
            val rateArray = ArrayList<WallpaperRate>()

            rateArray.add(rate)
            networkManageState.postValue(PullState.LOADING)

            ioExecutor.execute {
                db.runInTransaction {
                    val tabsLast = db.wallpapers().getLast(tab)
                    // A stored time of 0 means no pull yet, so only the current time is stored.
                    // Example with 12 * 3600000 = 43,200,000 ms: last 1,000,000,000 and now
                    // 1,043,200,001 gives LOADED_ACK and replaces the stored time; now
                    // 1,043,200,000 gives LOADED_NAK.
                    if(tabsLast == 0L) {
                        db.wallpapers().insertRate(rateArray)
                        requestPull =false
                    } // No pull recorded yet, only record the time
                    else if(nowTime > tabsLast + (12 * 3600000)){
                        db.wallpapers().deleteByRate(tab)
                        db.wallpapers().insertRate(rateArray)
                        requestPull =true
                    } // Now 12h later requestPull
                    else {
                        requestPull =false
                    } // Not yet 12h later, NO
                }
                if(requestPull)
                    networkManageState.postValue(PullState.LOADED_ACK)
                else
                    networkManageState.postValue(PullState.LOADED_NAK)
            }
        }
        return networkManageState
    }

    @MainThread
    fun wallpapersOfTab(tab: String, pageSize: Int): Listing<Wallpaper> {
        val boundaryCallback = TabBoundaryCallback(
            tabName = tab,
            wallpaperApi = wallpaperApi,
            insertToDb = this::insertResultIntoDb,
            ioExecutor = ioExecutor,
            version = version,
            language = language)

        // Pages are read from the database only; the boundary callback fetches from the network
        // when the stored rows run out.
        val livePagedList = LivePagedListBuilder(getDataSourceFactory(tab), pageSize)
            .setBoundaryCallback(boundaryCallback)
            .build()

        // each value set here triggers a fresh network refresh of the tab
        val refreshTrigger = MutableLiveData<Unit>()
        // switchMap calls refresh once per trigger value and exposes only the newest call's state.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            refresh(tab)
        }

        // The refresh lambda sets the trigger's value directly, so it must be invoked on the main
        // thread; retry asks the boundary callback's helper to rerun its failed requests.
        return Listing(
            livePagedList,
            boundaryCallback.networkState,
            refreshState,
            { refreshTrigger.value = null },
            { boundaryCallback.helper.retryAllFailed() },
            boundaryCallback)}
    /**
     * The query is keyed by tab, so each tab pages only its own rows.
     */
    fun getDataSourceFactory(tab: String): DataSource.Factory<Int, Wallpaper> {
        return db.wallpapers().wallpapersByTab(tab)
    }
}
