/*
 * Shows an explanatory dialog before runtime permissions are requested, covering the permissions
 * passed to the constructor. showPreDescDialog checks each listed permission and builds joined
 * lists of short names and usage details from the PermissionItem entries. If everything is already
 * granted it calls the listener at once; otherwise it shows an AlertDialog whose positive button
 * calls it. The helper never requests a permission itself, so the caller does that from
 * OnPreAgreeListener.onAgree. The listener is read when showPreDescDialog runs and again when the
 * positive button is pressed, so set it before calling showPreDescDialog.
 */
package com.peltator.gif.utils

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

class PrePermissionHelper(vararg permissionItems: PermissionItem) {

    /**
     * Null until setOnAgreeListener is called; with a null listener both agree paths do nothing.
     */
    private var onPreAgreeListener: OnPreAgreeListener? = null

    private val permissionItemList = mutableListOf<PermissionItem>()

    init {
        // The order of the constructor arguments is the order the names appear in the dialog, and
        // duplicates are kept and listed twice.
        permissionItemList.addAll(permissionItems);
    }

    /**
     * Each entry pairs a manifest permission with two strings that are read from
     * GifApplication.context on every call rather than cached.
     */
    enum class PermissionItem {
        READ_EXTERNAL_STORAGE {
            override fun permission(): String {
                return Manifest.permission.READ_EXTERNAL_STORAGE
            }

            override fun desc(): String {
                return GifApplication.context.getString(R.string.str_read_sd)
            }

            override fun detail(): String {
                return GifApplication.context.getString(R.string.str_read_photo_premission)
            }
        },
        WRITE_EXTERNAL_STORAGE {
            override fun permission(): String {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

            override fun desc(): String {
                return GifApplication.context.getString(R.string.str_write_sd)
            }

            override fun detail(): String {
                return GifApplication.context.getString(R.string.str_save_video_premission)
            }
        },
        CAMERA {
            override fun permission(): String {
                return Manifest.permission.CAMERA
            }

            override fun desc(): String {
                return GifApplication.context.getString(R.string.str_camera_premission)
            }

            override fun detail(): String {
                return GifApplication.context.getString(R.string.str_record_premission)
            }
        },
        RECORD_AUDIO {
            override fun permission(): String {
                return Manifest.permission.RECORD_AUDIO
            }

            override fun desc(): String {
                return GifApplication.context.getString(R.string.str_record_voice_premisson)
            }

            override fun detail(): String {
                return GifApplication.context.getString(R.string.str_record_video_presssion)
            }
        };

        abstract fun permission(): String
        abstract fun desc(): String
        abstract fun detail(): String
    }

    fun showPreDescDialog(context: Context) {
        // Starts true, so an empty item list counts as all granted and goes straight to onAgree.
        var hasPremission = true
        val descPermissionSb = StringBuilder()
        val detailPermissionSb = StringBuilder()
        permissionItemList.forEachIndexed { index, permissionItem ->
            if (ContextCompat.checkSelfPermission(context, permissionItem.permission()) == PackageManager.PERMISSION_GRANTED) {
            } else hasPremission = false

            // Joining rule: the first item is added bare, the last item gets the str_add_made
            // separator, and the others get '、'. For A, B, C this yields A、B + str_add_made + C. A
            // single item only hits the index 0 branch, and with two items the second counts as
            // last.
            if (index == 0) {
                descPermissionSb.append(permissionItem.desc())
                detailPermissionSb.append(permissionItem.detail())
            } else if (index == permissionItemList.lastIndex) {
                descPermissionSb.append(context.getString(R.string.str_add_made)).append(permissionItem.desc())
                detailPermissionSb.append(context.getString(R.string.str_add_made)).append(permissionItem.detail())
            } else {
                descPermissionSb.append("、").append(permissionItem.desc())
                detailPermissionSb.append("、").append(permissionItem.detail())
            }
        }

        // The dialog appears only when at least one permission is missing, but it still lists
        // every item, granted or not.
        if (hasPremission) {
            onPreAgreeListener?.onAgree()
            return
        }

        // The title uses the label from getAppName, which is empty if the lookup fails. Declining
        // only dismisses the dialog, so onAgree is not called.
        AlertDialog.Builder(context)
                .setTitle("${getAppName(context)}${context.getString(R.string.str_wanted_mobile)}${descPermissionSb}")
                .setMessage("${context.getString(R.string.str_mobeil_text)}${descPermissionSb}${context.getString(R.string.str_use_future)}${detailPermissionSb}")
                .setNegativeButton(context.getString(R.string.str_no_allow)) { dialog, _ ->
                    dialog?.dismiss()
                }.setPositiveButton(context.getString(R.string.str_good_text)) { dialog, _ ->
                    dialog?.dismiss()
                    onPreAgreeListener?.onAgree()
                }.create().show()
    }

    /**
     * Looks up the label of the context's own package through the package manager; any exception
     * is swallowed and an empty string is returned.
     */
    private fun getAppName(context: Context): String {
        try {
            val pckManager = context.applicationContext.packageManager
            val applicationInfo = pckManager.getApplicationInfo(context.packageName, 0)
            val applicationName = pckManager.getApplicationLabel(applicationInfo).toString()
            return applicationName
        } catch (e: Exception) {
        }
        return ""
    }


    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setOnAgreeListener(onPreAgreeListener: OnPreAgreeListener?): PrePermissionHelper {
        this.onPreAgreeListener = onPreAgreeListener
        return this
    }

    interface OnPreAgreeListener {
        fun onAgree()
    }
}
