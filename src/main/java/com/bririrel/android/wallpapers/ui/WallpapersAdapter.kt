/*
 * A paged grid adapter with one extra status row after the items whenever networkState is set and
 * is not LOADED. View types are layout ids, so onCreateViewHolder inflates the type it receives.
 * Callers must pass each state change to setNetworkState so that the extra row is inserted,
 * removed or redrawn in place.
 */
package com.bririrel.android.wallpapers.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bririrel.android.wallpapers.GlideRequests
import com.bririrel.android.wallpapers.R
import com.bririrel.android.wallpapers.repository.NetworkState
import com.bririrel.android.wallpapers.repository.Status
import com.bririrel.android.wallpapers.vo.Wallpaper

/**
 * The grid's wallpapers, plus a last row while a page loads or failed, whose retry button calls
 * retryCallback.
 */
class WallpapersAdapter(
    private val glide: GlideRequests,
    private val retryCallback: () -> Unit
) : PagedListAdapter<Wallpaper, RecyclerView.ViewHolder>(WALLPAPER_COMPARATOR) {
    /**
     * Both null and LOADED mean that there is no status row.
     */
    private var networkState: NetworkState? = null

    private class NetworkStateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
        val errorMsg: TextView = view.findViewById(R.id.error_msg)
        val retry: Button = view.findViewById(R.id.retry_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any other type can only be network_state_item, the one other value that getItemViewType
        // returns.
        if (viewType == R.layout.wallpaper_item) {
            return WallpaperViewHolder.create(parent, glide)
        }
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return NetworkStateViewHolder(view).apply { retry.setOnClickListener { retryCallback() } }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WallpaperViewHolder) {
            // getItem may return null for a placeholder. It also tells the paged list which
            // position is near, which is what loads further pages.
            holder.bind(getItem(position))
        } else if (holder is NetworkStateViewHolder) {
            val state = networkState
            // Each view follows its own test. A state that carries a message but is neither
            // RUNNING nor FAILED shows only the text.
            holder.progressBar.visibility = visibleIf(state?.status == Status.RUNNING)
            holder.retry.visibility = visibleIf(state?.status == Status.FAILED)
            holder.errorMsg.visibility = visibleIf(state?.msg != null)
            holder.errorMsg.text = state?.msg
        }
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    private fun hasExtraRow() = networkState != null && networkState != NetworkState.LOADED

    override fun getItemViewType(position: Int): Int {
        // The status row is always the last position, one past the paged items.
        return if (hasExtraRow() && position == itemCount - 1) {
            R.layout.network_state_item
        } else {
            R.layout.wallpaper_item
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    fun setNetworkState(newNetworkState: NetworkState?) {
        val hadExtraRow = hasExtraRow()
        networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        // The row sits at the paged item count: 30 items put it at position 30.
        val row = super.getItemCount()
        // There are three transitions. A row that goes away is removed, a new row is inserted, and
        // a row that stays, for example going from RUNNING to FAILED, is changed. With no row
        // before or after, nothing is notified.
        if (hadExtraRow && !hasExtraRow) {
            notifyItemRemoved(row)
        } else if (hasExtraRow && !hadExtraRow) {
            notifyItemInserted(row)
        } else if (hasExtraRow) {
            notifyItemChanged(row)
        }
    }

    companion object {
        val WALLPAPER_COMPARATOR = object : DiffUtil.ItemCallback<Wallpaper>() {
            // The same id means the same wallpaper, so DiffUtil keeps the item's position. ==
            // calls Wallpaper's equals, and a difference there rebinds the item.
            override fun areItemsTheSame(oldItem: Wallpaper, newItem: Wallpaper) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Wallpaper, newItem: Wallpaper) =
                oldItem == newItem
        }
    }
}
