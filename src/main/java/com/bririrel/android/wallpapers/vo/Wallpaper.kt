/*
 * Wallpaper record that Gson reads from the JSON names in @SerializedName and Room stores in the
 * wallpapers table, keyed on id. License, category and order rows refer to that id and are deleted
 * along with it.
 */
package com.bririrel.android.wallpapers.vo

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

@Entity(
    tableName = "wallpapers"
)
data class Wallpaper(
    @SerializedName("file")
    val file: String,
    @SerializedName("id")
    @PrimaryKey
    val id: Int,
    @SerializedName("link")
    val link: String?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("name")
    val name: String?) {
    var gridStart: String = "https://www.images.example/p/wc/g"
    var thumbStart: String = "https://www.images.example/p/wc/t"
    var fullStart: String = "https://www.images.example/p/wc"

    var total = -1
    var version = -1
    var unitLast = -1

    companion object {
        /**
         * Because it sits in the companion, this map is shared by every Wallpaper and keeps its
         * keys in insertion order.
         */
        var categoriesLast: MutableMap<String, Int> = LinkedHashMap()
    }
}
