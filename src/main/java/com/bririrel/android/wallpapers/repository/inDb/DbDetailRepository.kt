/*
 * Fetches the detail of one wallpaper from the API, writes it to the database and exposes it
 * through live data. The read methods return database-backed LiveData from the detail DAO.
 * getMoreDetail starts a request through sendApi and hands back a NetworkState holder. On a
 * successful response, sendApi passes the body's fields to updateDetail. updateDetail rebuilds the
 * wallpaper row and its category and license rows, writes them in one transaction on the io
 * executor, and sets the three live data fields.
 */
package com.bririrel.android.wallpapers.repository.inDb

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bririrel.android.wallpapers.api.DetailApi
import com.bririrel.android.wallpapers.db.WallpaperDb
import com.bririrel.android.wallpapers.repository.NetworkState
import com.bririrel.android.wallpapers.vo.License
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperCategory
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DbDetailRepository constructor(
    val db: WallpaperDb,
    private val detailWallpaperApi: DetailApi,
    private val ioExecutor: Executor
) {
    /**
     * These three fields are set only by updateDetail, with setValue, so that method must run on
     * the main thread.
     */
    var wallpaper = MutableLiveData<Wallpaper>()
    var categories = MutableLiveData<List<WallpaperCategory>>()
    var licenses = MutableLiveData<List<License>>()
    /**
     * This tags each new category row in updateDetail; the language argument of getMoreDetail goes
     * only to the API request, not here.
     */
    var language: String = "en_US"

    /**
     * The DAO's LiveData re-emits when the wallpaper row changes, so it picks up the rows written
     * by updateDetail.
     */
    fun getADetail(id: Int): LiveData<Wallpaper> {
        return db.wallpapersDetail().getWallpaper(id)
    }

    fun getTheCategories(id: Int): LiveData<List<WallpaperCategory>> {
        return db.wallpapersDetail().getTheCategories(id)
    }

    fun getTheLicenses(id: Int): LiveData<List<License>> {
        return db.wallpapersDetail().getTheLicenses(id)
    }

    /**
     * load more information for a detail entry. Ask the Api, and then write it in the db
     */
    fun getMoreDetail(
        id: Int,
        version: Int,
        language: String,
        aWallpaper: Wallpaper
    ): MutableLiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        // Setting value rather than posting means getMoreDetail must be called on the main thread.
        networkState.value = NetworkState.LOADING
        sendApi(aWallpaper, id, networkState, version, language)
        return networkState
    }

    fun sendApi(
        aWallpaper: Wallpaper,
        id: Int,
        networkState: MutableLiveData<NetworkState>,
        version: Int,
        language: String
    ) {
        detailWallpaperApi.getDetail(version, id, language).enqueue(object :
            Callback<DetailApi.DetailResponse> {
            override fun onResponse(
                call: Call<DetailApi.DetailResponse>?,
                response: Response<DetailApi.DetailResponse>?
            ) {
                // A non-success status comes without a body: it is reported as a failure.
                if (!response!!.isSuccessful) return onFailure(call, HttpException(response))
                // A successful response with an empty body throws here on the `!!`.
                val creator = response.body()!!.detail.creator
                val name = response.body()!!.detail.name
                val link = response.body()!!.detail.link
                val licenses = response.body()!!.detail.licenses
                val categories = response.body()!!.detail.categories
                updateDetail(
                    id = id,
                    file = aWallpaper.file,
                    stored = aWallpaper,
                    creator = creator,
                    name = name,
                    link = link,
                    dLicenses = licenses,
                    dCategories = categories
                )

                // LOADED is posted right after updateDetail returns, which may be before the
                // queued transaction has committed.
                networkState.postValue(NetworkState.LOADED)
            }

            override fun onFailure(call: Call<DetailApi.DetailResponse>?, t: Throwable?) {
                // A failure whose throwable has no message gives an error state with a null
                // message.
                networkState.value = NetworkState.error(t?.message)
            }
        })
    }

    /**
     * Stores the fetched details in the db in a transaction on the io executor and
     * publishes them through the live data fields.
     */
    fun updateDetail(
        id: Int,
        file: String,
        stored: Wallpaper,
        creator: String?,
        name: String?,
        link: String?,
        dLicenses: Array<String>?,
        dCategories: Array<String>?
    ) {
        // The stored row's URL starts and counters stay, since updateWallpaper writes the whole row.
        val newWallpaper = Wallpaper(file, id, link, creator, name).apply {
            gridStart = stored.gridStart
            thumbStart = stored.thumbStart
            fullStart = stored.fullStart
            total = stored.total
            version = stored.version
            unitLast = stored.unitLast
        }
        // Null arrays from the response give empty lists, so the inserts below add no rows.
        val newCategories = mutableListOf<WallpaperCategory>()
        val newLicenses = mutableListOf<License>()
        if (dCategories != null) {
            for (category in dCategories) {
                // For example, categories ["a", "b"] for id 7 give the rows (7, "a", "en_US") and
                // (7, "b", "en_US") while language has its default value.
                newCategories.add(WallpaperCategory(id, category, language))
            }
        }

        if (dLicenses != null) {
            for (license in dLicenses) {
                newLicenses.add(License(id, license))
            }
        }

        // The database writes run later on the io executor. The live data assignments below run at
        // once on the calling thread, so their observers can see the new values before the
        // database holds them.
        ioExecutor.execute {
            // The transaction applies the row update and both inserts together, or none of them if
            // one fails.
            db.runInTransaction {
                db.wallpapersDetail().updateWallpaper(newWallpaper)
                db.wallpapersDetail().insert(newCategories)
                db.wallpapersDetail().insertLicenses(newLicenses)
            }
        }
        wallpaper.value = newWallpaper
        categories.value = newCategories
        licenses.value = newLicenses
    }
}
