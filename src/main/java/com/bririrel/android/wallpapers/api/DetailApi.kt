/*
 * Declares the HTTP call that fetches one wallpaper's detail record and builds a Retrofit client
 * for it. create() without an argument parses Constants.BASE_URL, while the other overload accepts
 * any host, such as a test server. Gson maps the JSON body into DetailResponse.
 */
package com.bririrel.android.wallpapers.api

import com.bririrel.android.wallpapers.Constants

import okhttp3.HttpUrl
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * API communication setup
 */
interface DetailApi {
    /**
     * Version 2, id 7 and lang "en" request /cgi-bin/detail.py?v=2&id=7&lang=en, resolved from the
     * host root because of the leading slash.
     */
    @GET("/cgi-bin/detail.py")
    fun getDetail(
            @Query("v") version: Int,
            @Query("id") id: Int,
            @Query("lang") language: String
    ): Call<DetailResponse>

    class DetailResponse(val detail: Detail)
    /**
     * All five fields are nullable, so absent JSON keys arrive as null and callers must check
     * them.
     */
    class Detail(val licenses: Array<String>?, var categories: Array<String>?, val name: String?, val link: String?, val creator: String?)

    companion object {
        // HttpUrl.parse returns null for an unparsable URL, so !! throws here at creation rather
        // than on the first request.
        fun create(): DetailApi = create(HttpUrl.parse(Constants.BASE_URL)!!)
        fun create(httpUrl: HttpUrl): DetailApi {
            val logger = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger{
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
                    .create(DetailApi::class.java)
        }
    }
}
