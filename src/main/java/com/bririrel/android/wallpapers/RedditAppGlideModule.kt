package com.bririrel.android.wallpapers

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide config module for the app.
 */
@GlideModule
class RedditAppGlideModule : AppGlideModule()
