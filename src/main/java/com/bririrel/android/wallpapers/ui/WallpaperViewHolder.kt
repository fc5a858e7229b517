/*
 * Each holder wraps one ImageView inflated from wallpaper_item. bind stores the wallpaper, and the
 * click listener, set once in init, reads it at tap time, so a recycled holder opens the item it
 * currently shows. The grid and thumbnail URLs are built the same way, from a start prefix, a
 * slash and the encoded file name.
 */
package com.bririrel.android.wallpapers.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bririrel.android.wallpapers.GlideRequests
import com.bririrel.android.wallpapers.R
import com.bririrel.android.wallpapers.ui.detail.DetailActivity
import com.bririrel.android.wallpapers.util.WallUtil
import com.bririrel.android.wallpapers.vo.Wallpaper

/**
 * Shows a wallpaper's grid image; a tap opens DetailActivity for it.
 */
class WallpaperViewHolder(private val image: ImageView, private val glide: GlideRequests)
    : RecyclerView.ViewHolder(image) {
    /**
     * This is null while the holder shows a placeholder, and a tap then does nothing.
     */
    private var wallpaper: Wallpaper? = null

    init {
        image.setOnClickListener {
            wallpaper?.let {
                val intent = Intent(image.context, DetailActivity::class.java)
                // The detail screen gets the grid and thumbnail URLs plus the id. It gets no
                // full-size URL.
                intent.putExtra(DETAIL_EXTRA_GIMAGE, url(it.gridStart, it))
                intent.putExtra(DETAIL_EXTRA_TIMAGE, url(it.thumbStart, it))
                intent.putExtra(DETAIL_EXTRA_ID, it.id)
                image.context.startActivity(intent)
            }
        }
    }

    fun bind(wallpaper: Wallpaper?) {
        this.wallpaper = wallpaper
        if (wallpaper == null) {
            // A null item is a paged-list placeholder. Clearing cancels any load still pending for
            // the previous item, so that load cannot land in the reused view.
            glide.clear(image)
        } else {
            glide.load(url(wallpaper.gridStart, wallpaper)).into(image)
        }
    }

    // As DetailActivity.getFullName builds the full image's URL.
    private fun url(start: String, wall: Wallpaper) = "$start/${WallUtil().urlEncode(wall.file)}"

    companion object {
        /**
         * These are the extra keys on the intent that opens DetailActivity. The detail tests build
         * that intent with the same keys.
         */
        const val DETAIL_EXTRA_GIMAGE = "gImage"
        const val DETAIL_EXTRA_TIMAGE = "tImage"
        const val DETAIL_EXTRA_ID = "id"

        fun create(parent: ViewGroup, glide: GlideRequests): WallpaperViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.wallpaper_item, parent, false)
            // The cast requires the root of wallpaper_item to be an ImageView; any other root
            // throws here.
            return WallpaperViewHolder(view as ImageView, glide)
        }
    }
}
