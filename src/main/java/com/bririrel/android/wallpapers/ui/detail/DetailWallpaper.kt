/*
 * Builds the list of apps that can take a downloaded picture as attached data, such as setting it
 * as wallpaper, for the caller to show in a chooser. setWallpaper picks a path by API level. Both
 * paths resolve the saved file with getFile, query the activities that accept an
 * ACTION_ATTACH_DATA image intent, and wrap one explicit intent per match from makeIntent in a
 * LabeledIntent with that app's label and icon. Only the older path drops matches through
 * hidePackageName.
 */
package com.bririrel.android.wallpapers.ui.detail

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File
import java.net.URLDecoder

class DetailWallpaper {

    fun setWallpaper(goodDownloadName: String, context: Context): ArrayList<LabeledIntent> {
        return if (Build.VERSION.SDK_INT < 24)
            setWallpaperOld(goodDownloadName, context)
        else
            setWallpaperNew(goodDownloadName, context)
    }

    private fun setWallpaperNew(goodDownloadName: String, context: Context): ArrayList<LabeledIntent> {
        val photoFile = getFile(goodDownloadName)
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's directory.
        val photoURI = FileProvider.getUriForFile(context,
            "com.bririrel.android", photoFile)

        val intent = Intent(Intent.ACTION_ATTACH_DATA)
        intent.setDataAndType(photoURI, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("mimeType", "image/*")
        intent.putExtra(Intent.EXTRA_STREAM, photoURI.toString())

        val pm: PackageManager = context.packageManager
        val resInfo = pm.queryIntentActivities(intent, 0)

        val intentList = arrayListOf<LabeledIntent>()
        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val mIntent: Intent = makeIntent(resolveInfo, photoURI)
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            mIntent.putExtra(Intent.EXTRA_STREAM, photoURI.toString())
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Each target package gets its own read grant on the content URI, so the explicit
            // intent built for it can open the file in that app.
            context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intentList.add(LabeledIntent(mIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon))
        }
        return intentList
    }

    private fun setWallpaperOld(goodDownloadName: String, context: Context): ArrayList<LabeledIntent> {
        val photoFile = getFile(goodDownloadName)
        val photoURI = Uri.fromFile(photoFile)

        val intent = Intent(Intent.ACTION_ATTACH_DATA)
        intent.setDataAndType(photoURI, "image/*")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("mimeType", "image/*")

        val pm: PackageManager = context.packageManager
        val resInfo = pm.queryIntentActivities(intent, 0)

        val intentList = arrayListOf<LabeledIntent>()
        for (resolveInfo in resInfo) {
            if (hidePackageName(resolveInfo))
                continue
            val packageName = resolveInfo.activityInfo.packageName
            val mIntent = makeIntent(resolveInfo, photoURI)
            intentList.add(LabeledIntent(mIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon))
        }
        return intentList
    }

    fun getFile(goodDownloadName: String): File {
        // The name is URL-decoded before use, so "a%20b.jpg" becomes "a b.jpg" in the public
        // Pictures directory; a name that fails to decode is used as given.
        val storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES)
        var name = goodDownloadName
        try {
            name = URLDecoder.decode(goodDownloadName, "utf-8")
        } catch (e: Exception) {
            // keep the undecoded name
        }
        return File(storageDir, name)
    }

    fun makeIntent(currentInfo: ResolveInfo, uri: Uri): Intent {
        val packageName = currentInfo.activityInfo.packageName
        val mIntent = Intent(Intent.ACTION_ATTACH_DATA)
        mIntent.setDataAndType(uri, "image/*")
        mIntent.addCategory(Intent.CATEGORY_DEFAULT)
        mIntent.putExtra("mimeType", "image/*")
        mIntent.setPackage(packageName)
        // Setting the component makes the intent explicit, so it starts exactly the resolved
        // activity instead of being resolved again.
        mIntent.component = ComponentName(packageName, currentInfo.activityInfo.name)
        mIntent.putExtra(Intent.EXTRA_TEXT, currentInfo.activityInfo.packageName)
        return mIntent
    }

    private fun hidePackageName(resolveInfo: ResolveInfo): Boolean {
        val packageName = resolveInfo.activityInfo.packageName
        if (packageName.startsWith("com.google.android.apps.plus"))
            return true
        // The second prefix is hidden only above API 21, while the first is hidden on every API
        // level that reaches this check.
        if (packageName.startsWith("com.ogqcorp.bgh") && Build.VERSION.SDK_INT > 21)
            return true
        return false
    }
}
