package com.bririrel.android.wallpapers.repository

/**
 * State of the twelve-hour pull check, built on Pull as NetworkState is built on Status.
 */
data class PullState private constructor(
        val pull: Pull
) {
    companion object {
        val LOADING = PullState(Pull.RUNNING)
        val LOADED_ACK = PullState(Pull.SUCCESSACK)
        val LOADED_NAK = PullState(Pull.SUCCESSNAK)
    }
}
