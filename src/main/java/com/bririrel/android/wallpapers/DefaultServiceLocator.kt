/*
 * Holds the app's shared dependencies and builds repositories from them. The database and both API
 * clients are created lazily on first use and then reused. Each getRepository or
 * getDetailRepository call builds a new repository, wired to the shared database, its API and the
 * single disk executor. All three executors are created when the locator is constructed and live
 * as long as it does.
 */
package com.bririrel.android.wallpapers

import android.app.Application

import com.google.android.gms.tasks.TaskExecutors
import com.bririrel.android.wallpapers.api.DetailApi
import com.bririrel.android.wallpapers.api.WallpaperApi
import com.bririrel.android.wallpapers.db.WallpaperDb
import com.bririrel.android.wallpapers.repository.inDb.DbDetailRepository
import com.bririrel.android.wallpapers.repository.inDb.DbWallpaperRepository

import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class DefaultServiceLocator(val app: Application) : ServiceLocator {

    // thread pool used for disk access
    @Suppress("PrivatePropertyName")
    private val DISK_IO = Executors.newSingleThreadExecutor()

    // thread pool used for network requests
    @Suppress("PrivatePropertyName")
    private val NETWORK_IO = Executors.newFixedThreadPool(5)

    /**
     * This executor runs its work on the UI thread.
     */
    @Suppress("PrivatePropertyName")
    private val MAIN_IO = TaskExecutors.MAIN_THREAD

    /**
     * lazy is synchronized by default, so concurrent first calls still share one database
     * instance.
     */
    private val db by lazy {
        WallpaperDb.getInstance(app)
    }

    private val api by lazy {
        WallpaperApi.create()
    }

    private val detailWallpaperApi by lazy {
        DetailApi.create()
    }

    /**
     * Each call returns a new object, so callers that need one repository across screens must keep
     * their own reference.
     */
    override fun getRepository(): DbWallpaperRepository {
        return DbWallpaperRepository(db, getWallpaperApi(), getDiskIOExecutor())
    }

    override fun getDetailRepository(): DbDetailRepository {
        return DbDetailRepository(db, getDetailApi(), getDiskIOExecutor())
    }

    override fun getMainExecutor(): Executor {
        return MAIN_IO
    }

    override fun getNetworkExecutor(): Executor {
        return NETWORK_IO
    }

    override fun getDiskIOExecutor(): Executor {
        return DISK_IO
    }

    override fun getWallpaperApi(): WallpaperApi {
        return api
    }

    override fun getDetailApi(): DetailApi {
        return detailWallpaperApi
    }

}
