/*
 * Room database over the five entity tables that supplies the two DAOs. A single process-wide
 * instance is created lazily by getInstance with double-checked locking. Because of
 * fallbackToDestructiveMigration, raising the version without a migration drops and recreates
 * every table, losing the cached rows.
 */
package com.bririrel.android.wallpapers.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.bririrel.android.wallpapers.vo.License
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperCategory
import com.bririrel.android.wallpapers.vo.WallpaperOrder
import com.bririrel.android.wallpapers.vo.WallpaperRate

/**
 * Main database description.
 */
@Database(
        entities = [
            Wallpaper::class,
            WallpaperCategory::class,
            License::class,
            WallpaperOrder::class,
            WallpaperRate::class
        ],
        version = 3,
        exportSchema = false
)
abstract class WallpaperDb : RoomDatabase() {

    abstract fun wallpapers(): WallpaperDao
    abstract fun wallpapersDetail(): DetailDao

    companion object {

        /**
         * Volatile makes the instance written under the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: WallpaperDb? = null

        /**
         * The outer check skips locking once the instance exists, and the inner check stops two
         * threads that both saw null from building two databases.
         */
        fun getInstance(context: Context): WallpaperDb =
                instance ?: synchronized(this) {
                    instance ?: create(context).also { instance = it }
                }

        /**
         * Builds a new database on every call, so calling it directly bypasses the shared
         * instance.
         */
        fun create(context: Context): WallpaperDb =
                Room.databaseBuilder(
                        context, WallpaperDb::class.java, "wallpaper.db"
                ).fallbackToDestructiveMigration().build()
    }
}
