/*
 * Stateless helpers kept in a companion object and called as Utils.name. They turn colour channels
 * into text and into swatch bitmaps, read the display height, have written files indexed by the
 * media scanner, and ask for all-files storage access, reporting a refusal with a toast.
 */
package com.alrivel.xboxthememaker.Utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.widget.Toast

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import my.alrivel.xboxthemeengine.R

class Utils {
    companion object {
        /**
         * Lower-case "#rrggbb", as the built-in template writes its colours.
         */
        fun convertRGBToHex(r: Int, g: Int, b: Int): String {
            // %02x pads each channel to two hex digits, so (18, 18, 18) gives #121212. Nothing
            // clamps the range, and 256 would give 100, which breaks the seven-character form.
            return "#%02x%02x%02x".format(r, g, b)
        }

        fun updateGallery(context: Context, path: String) {
            // Null MIME types let the scanner infer the type from the file extension. With no
            // callback, the caller is not told when indexing ends.
            MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
        }

        fun getSystemHeight(context: Context): Int {
            return context.resources.displayMetrics.heightPixels
        }

        /**
         * A 100x100 bitmap filled with the colour, like the swatches of ColorsAdapter.
         */
        fun getColorBitmap(color: Int): Bitmap {
            val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(color)
            return bitmap
        }

        fun getPermission(activity: Activity) {
            XXPermissions.with(activity).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        super.onDenied(permissions, never)
                        Toast.makeText(activity, activity.getString(R.string.permission_failed), Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
