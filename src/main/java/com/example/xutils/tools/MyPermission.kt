/*
 * Checks and requests a single runtime permission. On API 23 and up, a missing permission triggers
 * a request from the fragment if one is given, otherwise from the activity. That object's
 * onRequestPermissionsResult then receives requestCode.
 */
package com.example.xutils.tools

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.fragment.app.Fragment

object MyPermission
{
    /**
     * 申请特定权限
     */
    fun requestPermission(activity : Activity, permission: String, fragment: Fragment?, requestCode: Int)
    {
        // Does nothing when the permission is already granted or the API is below 23.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (fragment == null)
                activity.requestPermissions(arrayOf(permission), requestCode)
            else
                fragment.requestPermissions(arrayOf(permission), requestCode)
        }
    }

    /**
     * 判断是否拥有权限
     * 返回true表示已经拥有权限，不需要重新申请。否则可能需要弹出提示框或者popuwindow，提示原因后再进行申请
     */
    fun checkPermission(activity : Activity,
                        permission: String,
                        fragment: Fragment? = null,
                        requestCode: Int = 0): Boolean
    {
        // Below API 23 permissions are granted at install, so true is returned there.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            {
                true
            } else
            {
                // Returns false as soon as the request starts, before the user answers, so the
                // caller must act in the result callback.
                MyPermission.requestPermission(activity, permission, fragment, requestCode)
                false
            }
        }
        else
        {
            true
        }
    }
}
