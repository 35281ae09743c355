/*
 * Runs the theme editor screen, where a RecyclerView of squares sits beside an EditView preview.
 * The activity, the list adapter and the EditView all share one `squares` list; getSquares
 * replaces that list and re-points the adapter and the preview to it, so both stay in step.
 * PopupSetting dialogs add or edit squares and report back through OnEditChangeListener callbacks,
 * which refresh the list and redraw the preview. Image picks and mould JSON loads come back
 * through onActivityResult, keyed by request code, and each image passes through a UCrop crop
 * before use.
 */
package my.alrivel.xboxthemeengine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.alrivel.xboxthememaker.Beans.Square
import com.alrivel.xboxthememaker.Beans.SquareMould
import com.alrivel.xboxthememaker.Utils.Utils
import com.yalantis.ucrop.UCrop

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Collections

import my.alrivel.xboxthemeengine.EditView.EditView
import my.alrivel.xboxthemeengine.EditView.OnEditChangeListener
import my.alrivel.xboxthemeengine.EditView.PopupSetting
import my.alrivel.xboxthemeengine.EditView.SquaresListAdapter
import my.alrivel.xboxthemeengine.Utils.AlertUtils
import my.alrivel.xboxthemeengine.Utils.GetSquares

class MainActivity : BaseActivity(), OnEditChangeListener {
    /**
     * Set to the list position of the last clicked item.
     */
    var currentPosition: Int = 0
    /**
     * Assigned only when the add button or a list item is clicked, so the request-code-4 result
     * branch needs one of those clicks to have happened first.
     */
    lateinit var popupWindow: PopupSetting
    /**
     * Replaced wholesale by getSquares; any other reassignment would leave the adapter and
     * EditView holding the old list.
     */
    var squares: ArrayList<Square> = arrayListOf()
    lateinit var mainBackgroudBitmap: Bitmap
    lateinit var squareAdapter: SquaresListAdapter

    /**
     * initSetting must run before initView and initTouchHelper, because their listeners use
     * squareAdapter and the loaded default squares.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initSetting()
        initView()
        initTouchHelper()
    }

    private fun initView() {
        Utils.getPermission(this)
        findViewById<ImageView>(R.id.saveJson).setOnClickListener {
            object : AlertUtils(this@MainActivity) {
                override fun onConfirm(message: String) {
                    // Saves the current squares under the name typed into the dialog.
                    GetSquares.saveJson(this.context, message, squares = squares)
                }
            }.show(getString(R.string.input_the_name))
        }

        findViewById<FloatingActionButton>(R.id.addButton).setOnClickListener {
            // Builds a fresh popup for adding a square. Its onChange only repaints the preview,
            // while onInfoChange rebuilds the list rows.
            popupWindow = object :
                PopupSetting(this, squares, true, findViewById<RecyclerView>(R.id.squareListView)) {
                override fun onChange() {
                    findViewById<EditView>(R.id.showView).invalidate()
                }

                override fun onInfoChange() {
                    squareAdapter.notifyDataSetChanged()
                }
            }
            // Registers the activity so the popup's onItemAdded and onChangeBitmap calls reach it.
            popupWindow.setOnChangeLisenter(this)
            popupWindow.popup()
        }

        findViewById<ImageView>(R.id.setBackGroud).setOnClickListener {
            // Starts the picker with request code 1; onActivityResult then sends the chosen image
            // to clip.
            selectImage()
            toastMessage(getString(R.string.select_background))
        }
        findViewById<ImageView>(R.id.confirm_button).setOnClickListener {
            object : AlertUtils(this@MainActivity) {
                override fun onConfirm(message: String) {
                    findViewById<EditView>(R.id.showView).saveFile()
                }
            }.showAsk(getString(R.string.save_image_))
        }
        findViewById<ImageView>(R.id.restartButton).setOnClickListener {
            // Builds a new adapter and reloads the default mould, discarding the current squares.
            initSetting()
        }


        findViewById<ImageView>(R.id.changeButton).setOnClickListener {
            // Asks for all-files access before opening the JSON picker; the picked file returns
            // with request code 2.
            XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/json", "text/plain"))
                        startActivityForResult(intent, 2)
                        toastMessage(getString(R.string.select_json))
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        super.onDenied(permissions, never)
                        toastMessage(getString(R.string.permission_failed))
                    }

                })
        }
    }

    private fun initTouchHelper() {
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Allows vertical drags only; swipe flags are 0, so onSwiped is never triggered.
                return makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    0
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // Moves the item step by step with adjacent swaps. For a drag from 1 to 3, the
                // swaps are (1,2) then (2,3), which puts the item at 3 and shifts items 2 and 3 up
                // by one. For a drag from 3 to 1, i runs 3 then 2, swapping (3,2) then (2,1).
                // Equal positions match neither branch.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(squares, i, i + 1)
                    }
                } else if (fromPosition >= toPosition + 1) {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(squares, i, i - 1)
                    }
                }
                // notifyItemMoved keeps the drag animation going. The preview is redrawn because
                // it holds the same reordered list.
                squareAdapter.notifyItemMoved(fromPosition, toPosition)
                findViewById<EditView>(R.id.showView).invalidate()

                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.squareListView))
    }

    /**
     * Creates the list adapter, attaches it to the RecyclerView and loads the default mould.
     * Because the adapter is rebuilt each time, this also resets the screen.
     */
    fun initSetting() {
        squareAdapter =
            object : SquaresListAdapter(this, squares) {
                override fun onItemClick(position: Int) {
                    this@MainActivity.currentPosition = position
                    Log.e("asd", position.toString())
                    // Opens an editor for the clicked square. Its onChange posts the invalidate to
                    // the view's message queue rather than calling it at once.
                    this@MainActivity.popupWindow = object : PopupSetting(
                        this.context,
                        this.squares, position,
                        findViewById<RecyclerView>(R.id.squareListView)
                    ) {
                        override fun onChange() {
                            findViewById<EditView>(R.id.showView).post {

                                findViewById<EditView>(R.id.showView).invalidate()
                            }
                        }

                        override fun onInfoChange() {
                            squareAdapter.notifyDataSetChanged()
                        }
                    }.popup()
                }

                override fun onChange() {
                    findViewById<EditView>(R.id.showView).invalidate()
                }
            }
        findViewById<RecyclerView>(R.id.squareListView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.squareListView).adapter = squareAdapter

        // Needs squareAdapter assigned just above, since getSquares writes into it.
        getSquares(SquareMould().DefaultMould)

    }

    override fun onResume() {
        super.onResume()
        // Posted so the view has been measured. The height then follows a 16:9 ratio, for example
        // a width of 1600 gives 1600 * 9 / 16 = 900.
        findViewById<EditView>(R.id.showView).post {
            val layoutParams = findViewById<EditView>(R.id.showView).layoutParams
            layoutParams.height = findViewById<EditView>(R.id.showView).width * 9 / 16
            findViewById<EditView>(R.id.showView).layoutParams = layoutParams
        }
    }


    fun refreshData() {
        squareAdapter.notifyDataSetChanged()
        findViewById<EditView>(R.id.showView).invalidate()

    }

    fun getSquares(json: String) {
        // Builds a new list from the JSON, then hands that same instance to the EditView and the
        // adapter.
        squares = GetSquares.getSquares(this, json, findViewById(R.id.showView))
        findViewById<EditView>(R.id.showView).setSquares(squares)
        squareAdapter.squares = squares
        squareAdapter.notifyDataSetChanged()
    }

    fun selectImage() {
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        startActivityForResult(intent, 1)
    }

    fun clip(uri: Uri, requestCode: Int) {
        // Every crop writes to the same cache file, overwriting the previous crop.
        val destinationUri = Uri.fromFile(File(cacheDir, "myCroppedImage.jpg"))
        val options = UCrop.Options()
        val uCrop = UCrop.of(uri, destinationUri);
        // Only the background crop is fixed at 16:9; request code 4 leaves the aspect ratio free.
        if (requestCode == UCrop.REQUEST_CROP) {
            uCrop.withAspectRatio(16f, 9f)
        }
        options.setStatusBarColor(Color.parseColor("#cfcacc"))
        uCrop.withOptions(options)
        uCrop.start(this, requestCode)
    }

    // 1: picked background -> crop (69), 3: picked square image -> crop (4), 2: picked mould json
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Background crop result: decodes the cropped file and sets it as the preview's background
        // image.
        if (resultCode
            == RESULT_OK && requestCode == UCrop.REQUEST_CROP
        ) {
            // The non-null assertions on data and on the output Uri throw if the result carries no
            // data.
            val resultUri = UCrop.getOutput(data!!);
            mainBackgroudBitmap =
                contentResolver.openInputStream(resultUri!!).use { BitmapFactory.decodeStream(it) }
            findViewById<EditView>(R.id.showView).setImageBitmap(mainBackgroudBitmap)
        }
        // A picked background image goes on to the crop step, whose result returns as
        // UCrop.REQUEST_CROP.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val imageUri = data?.data
            clip(imageUri!!, UCrop.REQUEST_CROP)
        }
        if (resultCode == RESULT_OK && requestCode == 3) {
            val imageUri = data?.data
            clip(imageUri!!, 4)
        }
        if (resultCode == RESULT_OK && requestCode == 4) {
            val resultUri = UCrop.getOutput(data!!);
            // Passes the cropped square image to the popup that started the pick, so popupWindow
            // must already be initialized.
            popupWindow.changeImage(
                contentResolver.openInputStream(resultUri!!).use { BitmapFactory.decodeStream(it) }
            );
        }
        if (resultCode == RESULT_OK && requestCode == 2) {
            try {
                val uri = data?.data
                var json = ""
                // Reads the picked JSON through the content resolver, which opens the picker's
                // content URIs as well as file URIs; any failure ends in the toast below.
                BufferedReader(InputStreamReader(contentResolver.openInputStream(uri!!))).useLines {
                    val buffer = StringBuilder()
                    // Lines are joined without their line breaks.
                    it.forEach { line -> buffer.append(line) }
                    json = buffer.toString()
                }
                // Sits inside the try, so an exception from reading the file or from getSquares
                // also ends in the toast below.
                getSquares(json)
            } catch (e: Exception) {
                toastMessage("文件获取失败")
            }
        }

    }

    /**
     * Listener callback: redraws the preview and rebuilds every list row.
     */
    override fun onChange() {
        findViewById<EditView>(R.id.showView).invalidate()
        squareAdapter.notifyDataSetChanged()
    }

    override fun onItemAdded() {
        // The new square is already the last item.
        squareAdapter.notifyItemInserted(squares.size - 1)
        findViewById<EditView>(R.id.showView).invalidate()
    }

    /**
     * A bitmap change on a square is handled as a full refresh.
     */
    override fun onChangeBitmap(square: Square) {
        onChange()
    }

}
