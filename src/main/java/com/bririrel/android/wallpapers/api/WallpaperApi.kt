/*
 * Declares the wallpaper listing calls and builds a Retrofit client for them. Listings come by
 * category or by tab, and each has a first-page form and a form that adds a last query value, the
 * same Int type as Wallpapers.last in every response. Both create() overloads set up OkHttp and
 * Gson the same way as DetailApi, and the no-argument form uses Constants.BASE_URL.
 */
package com.bririrel.android.wallpapers.api

import com.bririrel.android.wallpapers.Constants
import com.bririrel.android.wallpapers.vo.Wallpaper

import okhttp3.HttpUrl
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API communication setup
 */
interface WallpaperApi {
    /**
     * Category listings always go to cat.py and carry the category as a query value, while tab
     * listings pick the script through the path.
     */
    @GET("/cgi-bin/cat.py")
    fun getCatTop(
            @Query("v") version: Int,
            @Query("cat") cat: String,
            @Query("lang") language: String
    ): Call<WallpaperResponse>

    @GET("/cgi-bin/cat.py")
    fun getCatTopAfter(
            @Query("v") version: Int,
            @Query("cat") cat: String,
            @Query("last") last: Int,
            @Query("lang") language: String
    ): Call<WallpaperResponse>

    /**
     * The tab value becomes the script name, so tab "top" with version 1 and lang "en" requests
     * /cgi-bin/top.py?v=1&lang=en.
     */
    @GET("/cgi-bin/{tab}.py")
    fun getTop(
            @Path ("tab") tab: String,
            @Query("v") version: Int,
            @Query("lang") language: String
    ): Call<WallpaperResponse>

    /**
     * With tab "new", version 1, last 40 and lang "de", this requests
     * /cgi-bin/new.py?v=1&last=40&lang=de, with query values in parameter order.
     */
    @GET("/cgi-bin/{tab}.py")
    fun getTopAfter(
            @Path ("tab") tab: String,
            @Query("v") version: Int,
            @Query("last") last: Int,
            @Query("lang") language: String
    ): Call<WallpaperResponse>

    class WallpaperResponse(val wallpapers: Wallpapers)
    /**
     * The URL prefixes are nullable. Gson builds this class without calling its Kotlin
     * constructor, so a missing last or total reads as 0, and a missing version or files is null
     * despite the non-null types.
     */
    class Wallpapers(val fullUrlStart: String?, val gridUrlStart: String?, val thumbUrlStart: String?, val last: Int,
                     val total: Int, val version: String, val files: List<Wallpaper>)

    companion object {
        fun create(): WallpaperApi = create(HttpUrl.parse(Constants.BASE_URL)!!)
        fun create(httpUrl: HttpUrl): WallpaperApi {
            val logger = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger  {
                override fun log(message: String) {}
            })
            logger.level = HttpLoggingInterceptor.Level.BASIC


            val client = OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .build()
            return Retrofit.Builder()
                    .baseUrl(httpUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WallpaperApi::class.java)
        }
    }
}
