/*
 * Models one drawable element, a plain square or an icon, as an integer rectangle with colour,
 * alpha, corner radius and a bitmap. Colour strings are parsed into ARGB ints with fixed
 * fallbacks. changeX and changeY move the rectangle without changing its size. getBitmap loads an
 * image through Glide, then sizes the rectangle to the image, clears color and passes the element
 * to MainActivity.
 */
package com.alrivel.xboxthememaker.Beans

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import my.alrivel.xboxthemeengine.MainActivity
import my.alrivel.xboxthemeengine.R

class Square {
    var author: String = ""
    var mouldName: String = ""
    var name: String = ""
    var src = ""
    var bitmap: Bitmap? = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
    var type: String = TYPE_SQUARE
    var left: Int = -1
    var top: Int = 0
    var right: Int = 0
    var bottom: Int = 0
    var colorType: Int = COLOR_LIGHT
    var isBlur: Boolean = true

    var radius:Float = 11f


    var alpha: Int = 0
    var color: Int = 0
    var foreColor: Int = 0

    /**
     * Any string Color.parseColor rejects, including an empty one, leaves foreColor at 0 rather
     * than the black that setColor falls back to.
     */
    fun setForeColor(color: String){
        try {
            foreColor = Color.parseColor(color)
        }catch (e: Exception){
            foreColor = 0
        }
    }

    // An icon with an empty colour string stays uncoloured; unparsable colours fall back to black
    fun setColor(color: String){
        try {
            // This check comes before parsing because parseColor throws on an empty string, which
            // would otherwise give black.
            if (type == TYPE_ICON && color == "") {
                this.color = 0
            } else {
                this.color = Color.parseColor(color)
            }
        }catch (e: Exception){
            this.color = Color.BLACK
        }
    }

    /**
     * Keeps the width: with left 1300 and right 1900, changeX(100) gives left 100 and right 700.
     */
    fun changeX(x:Int){
        val width = right - left
        left = x
        right = x + width
    }

    fun changeY(y:Int){
        val height = bottom - top
        top = y
        bottom = y + height
    }

    /**
     * The context must be a MainActivity, since any other context makes the cast throw.
     */
    fun onAddBitmap(context: Context){
        (context as MainActivity).onChangeBitmap(this)
    }

    fun getBitmap(context: Context, path:String){

        if(path != ""){
            Glide.with(context).asBitmap().load(path)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        src = path
                        color = 0
                        // Runs only on success, later than getBitmap returns: the rectangle takes
                        // the image's pixel size from its current corner, so left 1300 and a
                        // 200-pixel-wide image give right 1500.
                        right = left + resource.width
                        bottom = top + resource.height
                        bitmap = resource
                        onAddBitmap(context)
                        Toast.makeText(context, "${name}图片加载完成", Toast.LENGTH_SHORT).show();
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        Toast.makeText(context, "${name}素材加载失败", Toast.LENGTH_SHORT).show();
                        super.onLoadFailed(errorDrawable)
                    }
                })
        }
    }

    companion object{
        var TYPE_SQUARE = "Square"
        var TYPE_ICON = "Icon"
        val COLOR_DARK = 1
        val COLOR_LIGHT = 2

        /**
         * Builds a 600 by 600 opaque white square spanning 1300..1900 across and 200..800 down,
         * with corner radius 120.
         */
        fun create(context: Context): Square{
            val square = Square()
            square.name = context.getString(R.string.input_the_name)
            square.type = TYPE_SQUARE
            square.left = 1300
            square.right = square.left + 600
            square.top = 200
            square.bottom = square.top + 600
            square.radius = 120f

            square.alpha = 255
            square.color = Color.WHITE
            return square
        }
    }


}
