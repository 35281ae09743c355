package my.alrivel.xboxthemeengine.EditView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.util.AttributeSet
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.alrivel.xboxthememaker.Beans.Square
import com.alrivel.xboxthememaker.Utils.BlurUtils
import com.alrivel.xboxthememaker.Utils.Utils

import java.io.File
import java.io.FileOutputStream

/**
 * The preview: the background as an ImageView draws it, then every square in list order, scaled
 * from the 3840 x 2160 canvas to the view's size.
 */
class EditView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var squares: ArrayList<Square> = arrayListOf()

    fun setSquares(squares: ArrayList<Square>) {
        this.squares = squares
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Canvas units to view pixels: in a view 960 wide, left 1000 lands at 250.
        val scaleX = width / 3840f
        val scaleY = height / 2160f
        // The background is blurred once a frame, whatever the number of blurred squares.
        val blurred = (drawable as? BitmapDrawable)?.bitmap?.let { BlurUtils().getBlurBitmap(it) }
        val whole = RectF(0f, 0f, width.toFloat(), height.toFloat())
        for (square in squares) {
            val bounds = RectF(square.left * scaleX, square.top * scaleY, square.right * scaleX, square.bottom * scaleY)
            // Only squares are rounded, so an icon's blur patch is a plain rectangle.
            val radius = if (square.type == Square.TYPE_SQUARE) square.radius else 0f
            // A blurred square shows the background under its shape through BlurUtils.
            if (square.isBlur && blurred != null) {
                val shape = Path()
                shape.addRoundRect(bounds, radius * scaleX, radius * scaleY, Path.Direction.CW)
                // Saved and restored so the clip does not cut off later squares.
                canvas.save()
                canvas.clipPath(shape)
                // The clip keeps only the part of the whole-view blurred copy that lies under the
                // shape.
                canvas.drawBitmap(blurred, null, whole, null)
                canvas.restore()
            }
            // A new paint per square, so one square's alpha or filter never carries over to the
            // next.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            if (square.type == Square.TYPE_SQUARE) {
                paint.color = square.color
                // Setting the colour also sets its alpha, so alpha must come after it.
                paint.alpha = square.alpha
                canvas.drawRoundRect(bounds, radius * scaleX, radius * scaleY, paint)
            } else if (square.type == Square.TYPE_ICON && square.bitmap != null) {
                paint.alpha = square.alpha
                // An icon with no colour keeps the bitmap's own colours.
                if (square.color != 0) {
                    // SRC_IN keeps the bitmap's shape and alpha but paints it in the square's
                    // colour.
                    paint.colorFilter = PorterDuffColorFilter(square.color, PorterDuff.Mode.SRC_IN)
                }
                canvas.drawBitmap(square.bitmap!!, null, bounds, paint)
            }
        }
    }

    /**
     * Draws the preview again at the full 3840 x 2160 and writes it as a PNG beside the saved
     * templates.
     */
    fun saveFile() {
        val bitmap = Bitmap.createBitmap(3840, 2160, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // This undoes onDraw's scaling by view size: a 960 x 540 view gives a scale of 4.
        canvas.scale(3840f / width, 2160f / height)
        draw(canvas)
        try {
            val dir = File(Environment.getExternalStorageDirectory().path + "/Xbox Theme Engine")
            dir.mkdirs()
            val file = File(dir, "${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            Utils.updateGallery(context, file.path)
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
