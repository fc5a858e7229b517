/*
 * Lists the dependencies that screens obtain, plus a process-wide accessor for them. instance()
 * builds a DefaultServiceLocator from the application context on the first call and returns that
 * same object on later calls.
 */
package com.bririrel.android.wallpapers

import android.app.Application
import android.content.Context

import com.bririrel.android.wallpapers.api.DetailApi
import com.bririrel.android.wallpapers.api.WallpaperApi
import com.bririrel.android.wallpapers.repository.inDb.DbDetailRepository
import com.bririrel.android.wallpapers.repository.inDb.DbWallpaperRepository

import java.util.concurrent.Executor

interface ServiceLocator {
    companion object {
        private val LOCK = Any()
        private var instance: ServiceLocator? = null
        fun instance(context: Context): ServiceLocator {
            // Holding LOCK makes check-then-create atomic, so two threads calling at once cannot
            // build two locators.
            synchronized(LOCK) {
                if (instance == null) {
                    // Taking applicationContext keeps an Activity from being held for the whole
                    // process; the cast expects it to be an Application.
                    instance = DefaultServiceLocator(context.applicationContext as Application)
                }
                return instance!!
            }
        }
    }

    fun getRepository(): DbWallpaperRepository
    fun getDetailRepository(): DbDetailRepository

    fun getMainExecutor(): Executor

    fun getNetworkExecutor(): Executor

    fun getDiskIOExecutor(): Executor

    fun getWallpaperApi(): WallpaperApi

    fun getDetailApi(): DetailApi
}
