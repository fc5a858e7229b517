/*
 * Room row in worder that places a wallpaper within a category; these rows go away when their
 * wallpaper is deleted.
 */
package com.bririrel.android.wallpapers.vo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "worder",
    foreignKeys = arrayOf(
        ForeignKey(
            entity = Wallpaper::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("wallpaper_id"),
            onDelete = ForeignKey.CASCADE
        )
    ),
    indices = arrayOf(Index(value = ["wallpaper_id"]))
)
data class WallpaperOrder(
    @ColumnInfo(name = "wallpaper_id")
    val wallpaperId: Int,
    @ColumnInfo(name = "category")
    val categoryId: String,
    @PrimaryKey(autoGenerate = true)
    val position: Int? = null
)
