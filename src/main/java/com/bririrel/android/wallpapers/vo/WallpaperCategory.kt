/*
 * Room row that ties a category name and its language to a wallpaper; its rows are removed along
 * with their wallpaper. Because category alone is the primary key, inserting the same category for
 * a second wallpaper collides with the existing row.
 */
package com.bririrel.android.wallpapers.vo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "categories",
    foreignKeys = arrayOf(
        ForeignKey(entity = Wallpaper::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("wallpaper_id"),
            onDelete = ForeignKey.CASCADE
        )
    ),
    indices = arrayOf(Index(value=["wallpaper_id"]))
)
data class WallpaperCategory(
    @ColumnInfo(name = "wallpaper_id")
    val wallpaperId: Int,
    @PrimaryKey
    @ColumnInfo(name = "category")
    val category: String,
    @ColumnInfo(name = "language")
    val language: String
)
