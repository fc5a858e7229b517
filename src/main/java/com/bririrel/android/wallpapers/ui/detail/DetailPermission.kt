/*
 * Decides whether the detail screen may write to external storage. When it may not, it either
 * flags that a rationale should be shown or asks the system for the permission. checkMyPermission
 * is the entry point: it resets permissionAction, sets it through havePermission or the
 * noPermission path, and returns it. The outcome of a request arrives later through the activity's
 * own callback under the given request code, so NO_ACTION only means a request was started or
 * nothing was decided.
 */
package com.bririrel.android.wallpapers.ui.detail

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class DetailPermission {
    /**
     * Holds the result of the latest checkMyPermission call and is overwritten on each call.
     */
    var permissionAction= Permission.NO_ACTION

    enum class Permission { WITH_PERMISSION, SHOW_RATIONALE, NO_ACTION}


    fun checkMyPermission(activity: Activity, requestCode: Int):Permission{
        permissionAction= Permission.NO_ACTION

        if(havePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)){
            permissionAction=Permission.WITH_PERMISSION
        }
        else{
            noPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity,requestCode)
        }
        return permissionAction
    }

    private fun noPermission(permission: String, activity: Activity, reqCode: Int){
        // The rationale case does not request the permission; it only sets SHOW_RATIONALE for the
        // caller to act on.
        if (permissionsDeniedRationale(permission, activity)){
            showDeniedRationale()
        }else{
            requestPermission(permission,reqCode, activity)
        }
    }

    private fun permissionsDeniedRationale(permission: String, activity: Activity): Boolean{
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    private fun requestPermission(permission: String, myRequestCode: Int, activity: Activity){
        ActivityCompat.requestPermissions(activity, arrayOf(permission), myRequestCode)
    }

    private fun showDeniedRationale(){
        permissionAction=Permission.SHOW_RATIONALE
    }


    fun havePermission(permission: String, activity: Activity): Boolean{
        // Below JELLY_BEAN the storage permission is treated as held without asking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return true
        return permissionGranted(permission,activity)
    }

    private fun permissionGranted(permission: String, activity: Activity): Boolean{
        return (ContextCompat
            .checkSelfPermission(activity, permission)==
                (PackageManager.PERMISSION_GRANTED))
    }

}
