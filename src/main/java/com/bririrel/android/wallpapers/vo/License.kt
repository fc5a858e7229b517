/*
 * Room row holding a license for a wallpaper, linked by wallpaper_id so that deleting the
 * wallpaper deletes its rows here. The license string itself is the primary key, so one license
 * value can belong to only one wallpaper at a time.
 */
package com.bririrel.android.wallpapers.vo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "licenses",
    foreignKeys = arrayOf(
        ForeignKey(entity = Wallpaper::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("wallpaper_id"),
            onDelete = ForeignKey.CASCADE
        )
    ),
    indices = arrayOf(Index(value=["wallpaper_id"]))
)
data class License(
    @ColumnInfo(name = "wallpaper_id")
    val wallpaperId: Int,
    @PrimaryKey
    @ColumnInfo(name = "license")
    val license: String
)
