/*
 * Immutable status and message pair: LOADED and LOADING are shared constants, and with a private
 * constructor only error() can attach a message.
 */
package com.bririrel.android.wallpapers.repository

/**
 * A wrapper of status and message.
 */
data class NetworkState private constructor(
        val status: Status,
        val msg: String? = null
) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }
}
