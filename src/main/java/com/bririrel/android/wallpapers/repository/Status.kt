package com.bririrel.android.wallpapers.repository

/**
 * Status of running and communication with the server for every 'job'.
 */
enum class Status {
    /**
     * RUNNING backs LOADING, SUCCESS backs LOADED, and FAILED backs error().
     */
    RUNNING,
    SUCCESS,
    FAILED
}
