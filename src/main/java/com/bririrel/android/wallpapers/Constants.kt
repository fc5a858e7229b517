package com.bririrel.android.wallpapers

class Constants
{
    companion object
    {
        private const val PRODUCTION_URL = "https://www.picture-host.example"
        private const val DEVELOPMENT_URL = "https://www.staging-host.example"


        // Both API create() overloads without arguments use this host, so changing it redirects
        // every request. The system property wallpapers.baseUrl, read once, gives another host.
        val BASE_URL = System.getProperty("wallpapers.baseUrl") ?: PRODUCTION_URL;
    }
}
