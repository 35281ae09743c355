/*
 * Saves a list of Square objects as a JSON text file in external storage, and rebuilds Square
 * objects from such JSON. The JSON holds AuthorName and MouldName at the top and an Element array
 * whose items carry Name, Type and a Setting object. saveJson does all its work inside the
 * storage-permission callback, so it returns before anything is written. getSquares returns its
 * list at once, while each square's image arrives later through a Glide callback that stores the
 * bitmap and invalidates the EditView so it redraws.
 */
package my.alrivel.xboxthemeengine.Utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.alrivel.xboxthememaker.Beans.Square
import com.alrivel.xboxthememaker.Utils.Utils
import my.alrivel.xboxthemeengine.EditView.EditView
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class GetSquares {
    companion object{
        /**
        * 保存模板json
        */
        fun saveJson(context: Context, name:String, squares: ArrayList<Square>) {

            // If permission is denied, nothing is written and only a toast is shown.
            XXPermissions.with(context)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {

                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        val jsonElement = JSONObject()
                        val jsonArray = JSONArray()
                        // Elements are written in list order, and getSquares reads them back in
                        // that same order.
                        for( square in squares) {
                            val jsonSquare = JSONObject()
                            jsonSquare.put("Name",square.name)
                            jsonSquare.put("Type",square.type)
                            val jsonSetting = JSONObject()
                            jsonSetting.put("Src",square.src)
                            jsonSetting.put("bottom",square.bottom)
                            jsonSetting.put("top",square.top)
                            jsonSetting.put("left",square.left)
                            jsonSetting.put("right",square.right)
                            jsonSetting.put("alpha",square.alpha)
                            // Only red, green and blue are passed, so the color's own alpha
                            // channel is not saved; transparency survives only through the
                            // separate alpha field.
                            jsonSetting.put("color", Utils.convertRGBToHex(Color.red(square.color),Color.green(square.color),Color.blue(square.color)))
                            jsonSetting.put("radius",square.radius)
                            jsonSquare.put("Setting",jsonSetting)
                            jsonArray.put(jsonSquare)
                        }
                        // The first square supplies the template-wide author and mould name; an
                        // empty list has none and saves them empty.
                        jsonElement.put("AuthorName",squares.firstOrNull()?.author ?: "")
                        jsonElement.put("MouldName",squares.firstOrNull()?.mouldName ?: "")
                        jsonElement.put("Element",jsonArray)
                        Log.e("asd",jsonElement.toString())

                        try {
                            val rootDir = Environment.getExternalStorageDirectory()
                            val dir = File(rootDir.path + "/Xbox Theme Engine/json")
                            if(!dir.exists()){
                                dir.mkdirs()
                            }
                            // An existing file with this name is not an error: createNewFile
                            // returns false and FileOutputStream truncates the file, so the
                            // template is replaced.
                            val file = File( dir.path + "/$name.txt")
                            file.createNewFile()
                            // use closes the stream even if write throws; encodeToByteArray
                            // encodes as UTF-8, so non-ASCII names are kept.
                            FileOutputStream(file).use { out: OutputStream ->
                                val bytes = jsonElement.toString().encodeToByteArray()
                                out.write(bytes)
                                out.flush()
                            }
                            // Reached only after the bytes were written without an exception.
                            Toast.makeText(context,"保存成功",Toast.LENGTH_SHORT).show()
                            Utils.updateGallery(context, dir.path)
                        } catch (e: java.lang.Exception) {
                            // Any failure in creating the directory or file, or in writing, lands
                            // here and shows the exception message.
                            Toast.makeText(context,e.message,Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        super.onDenied(permissions, never)
                        Toast.makeText(context,"权限获取失败",Toast.LENGTH_SHORT).show()
                    }
                })

        }
        /**
         * 获取模板内容并加载素材
         */
        fun getSquares( context: Context,json:String, targetView: EditView): ArrayList<Square> {
            // Squares parsed before a failing element stay in this list, so a malformed element
            // yields a partial result rather than an empty one.
            val squares = ArrayList<Square>()

            try {
                val jsonObject = JSONObject(json)
                // AuthorName, MouldName, Element, and each element's Name, Type and Setting are
                // required; getString and getJSONArray throw when they are missing, which ends
                // parsing.
                val authorName = jsonObject.getString("AuthorName")
                val mouldName = jsonObject.getString("MouldName")
                val jsonElement = jsonObject.getJSONArray("Element")
                for(i in 0 until jsonElement.length()) {
                    val square = Square()
                    val squareJsonObject = jsonElement.getJSONObject(i)
                    square.author = authorName
                    square.mouldName = mouldName
                    square.name = squareJsonObject.getString("Name")
                    square.type = squareJsonObject.getString("Type")
                    val setting = squareJsonObject.getJSONObject("Setting")
                    // Setting keys are optional: isNull is true for a missing key or JSON null.
                    // For example, {"top":10} gives top 10, bottom/left/right 0, alpha 255, src ""
                    // and radius 25.
                    square.src = if (!setting.isNull("Src")) setting.getString("Src") else ""
                    square.bottom =  if (!setting.isNull("bottom")) setting.getInt("bottom") else 0
                    square.top = if (!setting.isNull("top")) setting.getInt("top") else 0
                    square.left = if (!setting.isNull("left")) setting.getInt("left") else 0
                    square.right =if (!setting.isNull("right")) setting.getInt("right") else 0
                    square.alpha = if (!setting.isNull("alpha")) setting.getInt("alpha") else 255
                    square.setColor(if (!setting.isNull("color")) setting.getString("color") else "")
                    // saveJson writes no forecolor key, so a file it produced passes an empty
                    // string here.
                    square.setForeColor(if (!setting.isNull("forecolor")) setting.getString("forecolor") else "")
                    // radius is stored as a Float in JSON, so a fractional value such as 12.5 is
                    // read back as 12.5.
                    square.radius = if (!setting.isNull("radius")) setting.getDouble("radius").toFloat() else 25f
                    // The square is added before its image loads, so its bitmap may still be unset
                    // when the list is returned.
                    squares.add(square)
                    // An empty src skips loading entirely, and the bitmap stays unset.
                    if(square.src!=""){
                        // Each callback captures its own square, so bitmaps land on the right
                        // element even when loads finish out of order.
                        Glide.with(context).asBitmap().load(square.src).into(object : CustomTarget<Bitmap>() {
                            // Does nothing, so square.bitmap keeps any bitmap already delivered.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // On failure the bitmap stays unset and the toast names the
                                // square.
                                Toast.makeText(context,square.name + "素材加载失败",Toast.LENGTH_SHORT).show()
                                super.onLoadFailed(errorDrawable)
                            }
                            override fun onResourceReady( resource:Bitmap , transition: Transition<in Bitmap>?) {
                                square.bitmap = resource
                                // Each successful load triggers one redraw of the view.
                                targetView.invalidate()
                            }
                        })
                    }

                }
            } catch (e: Exception) {
                // Any exception, whether from the top-level keys or from a single element, ends
                // the loop.
                Toast.makeText(context,"模板Json格式不规范",Toast.LENGTH_SHORT).show()
                Log.e("asd",e.message.toString())
            }

            return  squares

        }


    }
}
