/*
 * Room DAO behind a tabbed, paged wallpaper list. Wallpaper rows are stored once, while worder
 * links each tab value to wallpaper ids with a position, and wallpapersByTab joins the two tables
 * to page through a tab in position order. The rates table holds one last value per tab. Some
 * deletes clear only one tab's rows in worder, categories or rates, while others empty the whole
 * wallpapers or licenses table.
 */
package com.bririrel.android.wallpapers.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperOrder
import com.bririrel.android.wallpapers.vo.WallpaperRate

/**
 * Interface for database access for Wallpapers related operations.
 */
@Dao
interface WallpaperDao {

    /**
     * The comma join keeps only wallpapers that have a worder row for this tab, and the factory's
     * sources are invalidated when either table changes.
     */
    @Query("SELECT wallpapers.* FROM wallpapers,worder"
            + " WHERE worder.category = :tab"
            + " AND wallpapers.id = worder.wallpaper_id"
            + " ORDER BY worder.position ASC")
    fun wallpapersByTab(tab: String): DataSource.Factory<Int, Wallpaper>

    /**
     * IGNORE keeps an existing row with the same key and drops the incoming one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(wallpapers: List<Wallpaper>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrder(order: List<WallpaperOrder>)

    /**
     * Removes every wallpaper row, whatever its tab.
     */
    @Query("DELETE FROM wallpapers")
    fun deleteByTab()

    @Query("DELETE FROM worder where category == :tab")
    fun deleteByOrder(tab: String)

    @Query("DELETE FROM categories where category == :tab")
    fun deleteCategory(tab: String)

    @Query("DELETE FROM licenses")
    fun deleteLicense()

    @Query("SELECT COUNT(wallpaper_id) FROM worder where category = :tab")
    fun getWallpaperCount(tab: String): Int

    /**
     * Returns the highest position in use, for example 2 when positions 0, 1 and 2 are stored.
     */
    @Query("SELECT MAX(position) FROM worder where category = :tab")
    fun getNextIndexInTab(tab: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRate(rate: List<WallpaperRate>)

    @Query("DELETE FROM rates WHERE tab = :tab")
    fun deleteByRate(tab: String)

    /**
     * Reads the last value kept for this tab in the rates table.
     */
    @Query("SELECT last FROM rates where tab = :tab")
    fun getLast(tab: String): Long

}
