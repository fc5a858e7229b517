/*
 * Room entity for table rates, holding one Long value per tab string.
 */
package com.bririrel.android.wallpapers.vo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The primary key and the unique index both keep each tab value to at most one row.
 */
@Entity(
    tableName = "rates",
    indices = [Index(value = ["tab"], unique = true)]
)
data class WallpaperRate(
    @ColumnInfo(name = "tab")
    @PrimaryKey
    val tab: String,

    @ColumnInfo(name = "last")
    val last: Long
)
