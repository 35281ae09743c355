/*
 * getBlurBitmap hands back the same Bitmap instance it receives, with no processing.
 */
package com.alrivel.xboxthememaker.Utils

import android.graphics.Bitmap

class BlurUtils {
    fun getBlurBitmap(bitmap: Bitmap): Bitmap {
        return bitmap
    }
}
