/*
 * Room DAO for a single wallpaper's detail: it observes one wallpaper row and its licenses and
 * categories as LiveData keyed by wallpaper id, and writes those child rows in bulk. LiveData
 * results emit again when their tables change, so inserts here refresh any observers. The
 * plain-return queries run synchronously and, because the database builder never allows
 * main-thread queries, must be called off the main thread.
 */
package com.bririrel.android.wallpapers.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.bririrel.android.wallpapers.vo.License
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperCategory

/**
 * Interface for database access for WallpaperDetail related operations.
 */
@Dao
interface DetailDao {

    /**
     * The LiveData emits null while no row has this id.
     */
    @Query("SELECT * FROM wallpapers "
            + " WHERE id = :wallpaperId")
    fun getWallpaper(wallpaperId: Int): LiveData<Wallpaper>

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(categories: List<WallpaperCategory>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLicenses(licenses: List<License>)

    /**
     * Rows are matched by primary key, so a wallpaper with no stored row changes nothing; a
     * constraint conflict aborts the update.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    fun updateWallpaper(wallpaper: Wallpaper)

    @Query("SELECT * FROM licenses "
            + " WHERE wallpaper_id = :wallpaperId")
    fun getTheLicenses(wallpaperId: Int): LiveData<List<License>>

    @Query("SELECT * FROM categories "
            + " WHERE wallpaper_id = :wallpaperId")
    fun getTheCategories(wallpaperId: Int): LiveData<List<WallpaperCategory>>

    /**
     * Returns one file value per stored wallpaper, in no guaranteed order.
     */
    @Query("SELECT file FROM wallpapers")
    fun getFiles(): List<String>

    @Query("SELECT COUNT(*) FROM wallpapers")
    fun getCount(): Int

    @Query("SELECT * FROM wallpapers")
    fun getWallpapers(): List<Wallpaper>

}
