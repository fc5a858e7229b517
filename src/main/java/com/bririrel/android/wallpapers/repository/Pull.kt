/*
 * Lists four pull states: running, failed, and two success variants.
 */
package com.bririrel.android.wallpapers.repository

enum class Pull {
    RUNNING, SUCCESSACK, SUCCESSNAK, FAILED
}
