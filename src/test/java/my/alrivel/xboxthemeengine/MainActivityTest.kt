/*
 * Robolectric tests drive MainActivity as a user would and check the element list, the rows of
 * squareListView, the preview's pixels and the files written under external storage. They click
 * rows and buttons, move editor bars through accessibility, and answer dialogs and picker results.
 * Each test starts a fresh activity with start(), which grants all-files storage only when asked
 * to. The top-level helpers keep no state; most of those that act on views end by idling the main
 * looper, so posted work has run before the next check.
 */
package my.alrivel.xboxthemeengine

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.Permission
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.time.Duration
import my.alrivel.xboxthemeengine.EditView.EditView
import my.alrivel.xboxthemeengine.Utils.AlertUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

/**
 * These are the built-in template's element names in list order. EditView draws in list order, so
 * the first is drawn lowest.
 */
val DEFAULT_NAMES = listOf("BigIcon", "LittleIcon", "TimeZone", "Line", "XboxIcon", "TimeIcon")

/**
 * Robolectric's paused main looper runs nothing on its own. idleFor advances its clock 300 ms and
 * runs every task due by then, including short posted delays.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

fun start(grantStorage: Boolean = false): MainActivity {
    // The grant must come before the activity is built, because the storage request already runs
    // during setup, as the refusal toast in the first test shows.
    if (grantStorage) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.MANAGE_EXTERNAL_STORAGE)
    }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

fun rows(activity: MainActivity): List<String> {
    // This idles first so adapter changes are laid out. findViewHolderForAdapterPosition gives
    // null for a row that is not laid out, so a list longer than the screen would make the !!
    // throw.
    idle()
    val list = activity.findViewById<RecyclerView>(R.id.squareListView)
    return (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.square_name).text.toString()
    }
}

fun clickRow(activity: MainActivity, position: Int) {
    activity.findViewById<RecyclerView>(R.id.squareListView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

/** The colour the preview shows at a point of the 3840 x 2160 canvas. */
fun previewPixel(activity: MainActivity, x: Int, y: Int): Int {
    val view = activity.findViewById<EditView>(R.id.showView)
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // Multiplying before dividing keeps integer precision: on a view 1920 pixels wide, x 600 maps
    // to 600 * 1920 / 3840 = 300.
    return bitmap.getPixel(x * view.width / 3840, y * view.height / 2160)
}

fun editor(activity: MainActivity): View = activity.popupWindow.view

/** Moves a bar as a user does through accessibility, so the listener sees fromUser. */
fun seek(activity: MainActivity, bar: Int, value: Int) {
    val arguments = Bundle()
    // ACTION_SET_PROGRESS reads the value as a float under this key, and SeekBar clamps it to the
    // bar's own range.
    arguments.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, value.toFloat())
    editor(activity).findViewById<SeekBar>(bar)
        .performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.id, arguments)
    idle()
}

fun enter(field: EditText, text: String) {
    // The text is set first and then Enter's key-down is dispatched, since the tests rely on Enter
    // to commit a field as a user would.
    field.setText(text)
    field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    idle()
}

fun confirmDialog(input: String? = null) {
    // This takes the newest dialog, so it must run after the click that opened it. Text is typed
    // only when given, because a question dialog has no inputView.
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    if (input != null) dialog.findViewById<EditText>(R.id.inputView)!!.setText(input)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

fun testFile(name: String, content: String): Uri {
    val file = File(RuntimeEnvironment.getApplication().filesDir, name)
    file.writeText(content)
    return Uri.fromFile(file)
}

/** An image whose top [topRows] rows are red and the rest blue. */
fun testImage(name: String, width: Int, height: Int, topRows: Int = 0): Uri {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.BLUE)
    for (y in 0 until topRows) for (x in 0 until width) bitmap.setPixel(x, y, Color.RED)
    val file = File(RuntimeEnvironment.getApplication().filesDir, name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Answers the picker the activity opened with [picked], and the crop screen that follows. */
fun pickAndCrop(activity: MainActivity, pickerRequest: Int, picked: Uri, cropRequest: Int) {
    // Each call takes the next recorded launch, so the picker is read before the crop request that
    // its result triggers.
    val picker = shadowOf(activity).nextStartedActivityForResult
    assertEquals(pickerRequest, picker.requestCode)
    assertEquals("image/*", picker.intent.type)
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
    val crop = shadowOf(activity).nextStartedActivityForResult
    assertEquals(cropRequest, crop.requestCode)
    // Building UCropActivity with the crop intent runs its onCreate, which crops and sets a
    // result. That result code and intent are then fed back to the activity as the answer to the
    // crop request.
    val cropActivity = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
    shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).resultCode, shadowOf(cropActivity).resultIntent)
    idle()
}

fun waitFor(condition: () -> Boolean) {
    // This polls up to 100 times, each with 50 ms of real sleep for other threads plus a 300 ms
    // looper idle. A timeout returns silently, and the assertions that follow decide the outcome.
    for (i in 0 until 100) {
        if (condition()) return
        Thread.sleep(50)
        idle()
    }
}

/**
 * This is the folder EditView.saveFile writes PNGs to; saved templates go into its json subfolder
 * as name.txt.
 */
fun templateDir() = File(Environment.getExternalStorageDirectory().path + "/Xbox Theme Engine")

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {
    @Test
    fun startAsksForStorageAndShowsTheBuiltInTemplate() {
        val activity = start()
        // Without the grant, the stub's request reports refusal at startup. Canvas point (600,
        // 1000) lies inside BigIcon (194..982 by 391..1294), so the point shows BigIcon's opaque
        // #121212.
        assertTrue(ShadowToast.showedToast("权限获取失败"))
        assertEquals(DEFAULT_NAMES, activity.squares.map { it.name })
        assertEquals(DEFAULT_NAMES, rows(activity))
        assertEquals(0xff121212.toInt(), previewPixel(activity, 600, 1000))
    }

    @Test
    fun editingAnElementChangesItsRowAndThePreview() {
        val activity = start()
        clickRow(activity, 0)
        val square = activity.squares[0]
        assertEquals(square, activity.popupWindow.square)
        // The bars are given canvas units, which the element stores directly.
        seek(activity, R.id.xSeekBar, 1000)
        seek(activity, R.id.ySeekBar, 100)
        seek(activity, R.id.widthBar, 400)
        seek(activity, R.id.heightBar, 300)
        seek(activity, R.id.alphaSeekbar, 200)
        seek(activity, R.id.radiusBar, 20)
        // Width and height bars set sizes, not edges: right is 1000 + 400 = 1400 and bottom is 100
        // + 300 = 400.
        assertEquals(listOf(1000, 100, 1400, 400), listOf(square.left, square.top, square.right, square.bottom))
        assertEquals(listOf(200, 20), listOf(square.alpha, square.radius.toInt()))
        assertEquals("X坐标:1000", editor(activity).findViewById<TextView>(R.id.xName).text.toString())
        enter(editor(activity).findViewById(R.id.square_name), "Hero")
        assertEquals("Hero", rows(activity)[0])
        val colors = editor(activity).findViewById<RecyclerView>(R.id.colorsLayout)
        // Swatch 8 of the colour list is tapped through its button child, not the row itself.
        colors.findViewHolderForAdapterPosition(8)!!.itemView.findViewById<View>(R.id.button).performClick()
        idle()
        assertEquals(Color.parseColor("#e81123"), square.color)
        val drawn = previewPixel(activity, 1200, 250)
        // Point (1200, 250) lies inside the moved element, 1000..1400 by 100..400. Alpha 200
        // blends the red with what is beneath, so only ranges are checked.
        assertTrue(Color.red(drawn) > 150 && Color.green(drawn) < 60)
        // BigIcon has left this point, so it now shows the colour drawn beneath it.
        assertEquals(Color.parseColor("#2b2b2b"), previewPixel(activity, 600, 1000))
    }

    @Test
    fun addingAnElementKeepsItOnlyWhenConfirmed() {
        val activity = start()
        val inserted = mutableListOf<Int>()
        // The observer records insert positions, so the assertion below proves one insert, at
        // position 6, whatever the editor does afterwards.
        activity.squareAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted.add(positionStart)
            }
        })
        activity.findViewById<View>(R.id.addButton).performClick()
        idle()
        val added = activity.squares.last()
        assertEquals(7, activity.squares.size)
        val editor = editor(activity)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.radioGroup).visibility)
        // The radio buttons change the new element's type and swap the editor panels: Icon shows
        // the image picker and hides mainSetting, and Square brings mainSetting back.
        editor.findViewById<RadioButton>(R.id.radio_image).performClick()
        assertEquals("Icon", added.type)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.selectImage).visibility)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.mainSetting).visibility)
        editor.findViewById<RadioButton>(R.id.radio_square).performClick()
        assertEquals("Square", added.type)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.mainSetting).visibility)
        // On a new element the delete button neither removes the element nor moves it from the end
        // of the list.
        editor.findViewById<TextView>(R.id.deleteButton).performClick()
        assertEquals(added, activity.squares.last())
        assertEquals(listOf(6), inserted)
        assertEquals(DEFAULT_NAMES + "请输入名称", rows(activity))

        activity.findViewById<View>(R.id.addButton).performClick()
        idle()
        assertEquals(8, activity.squares.size)
        // Dismissing the editor of the second new element leaves the row list as it was before
        // that add.
        activity.popupWindow.popupwindow.dismiss()
        idle()
        assertEquals(DEFAULT_NAMES + "请输入名称", rows(activity))
    }

    @Test
    fun deletingAnElementRemovesItAfterTheQuestion() {
        val activity = start()
        clickRow(activity, 0)
        // Delete only asks a question. Nothing is removed until the dialog's positive button is
        // pressed.
        editor(activity).findViewById<TextView>(R.id.deleteButton).performClick()
        idle()
        confirmDialog()
        assertEquals(DEFAULT_NAMES.drop(1), rows(activity))
        // Without BigIcon, (600, 1000) shows what lies beneath it.
        assertEquals(Color.parseColor("#2b2b2b"), previewPixel(activity, 600, 1000))
    }

    @Test
    fun draggingARowMovesTheElementAndItsDrawingOrder() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.squareListView)
        // ItemTouchHelper adds itself as an item decoration of the list it is attached to. Its
        // callback is the private mCallback, read by reflection so onMove can be called without
        // touch events.
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").also { it.isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        // XboxIcon, drawn over BigIcon, is dragged to the top and so drawn under it.
        callback.onMove(list, list.findViewHolderForAdapterPosition(4)!!, list.findViewHolderForAdapterPosition(0)!!)
        assertEquals(listOf("XboxIcon") + DEFAULT_NAMES.take(4) + "TimeIcon", rows(activity))
        // (300, 450) lies inside BigIcon, which is now drawn after XboxIcon, so the point shows
        // BigIcon's #121212.
        assertEquals(0xff121212.toInt(), previewPixel(activity, 300, 450))
        // Moving from 0 to 3 shifts the three rows in between up by one.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(3)!!)
        assertEquals(DEFAULT_NAMES.take(3) + "XboxIcon" + "Line" + "TimeIcon", rows(activity))
        // XboxIcon is drawn after BigIcon again and covers that point once more.
        assertNotEquals(0xff121212.toInt(), previewPixel(activity, 300, 450))
    }

    @Test
    fun aPickedBackgroundIsCroppedToSixteenByNine() {
        val activity = start()
        activity.findViewById<View>(R.id.setBackGroud).performClick()
        // The 16:9 crop of 400x300 keeps 400x225, starting at row (300 - 225) / 2 = 37. The 37 red
        // rows are cut away, so the top of the preview is blue.
        pickAndCrop(activity, 1, testImage("background.png", 400, 300, topRows = 37), 69)
        val background = (activity.findViewById<EditView>(R.id.showView).drawable as BitmapDrawable).bitmap
        assertEquals(listOf(400, 225), listOf(background.width, background.height))
        assertTrue(Color.blue(previewPixel(activity, 100, 20)) > 200)
        assertTrue(Color.red(previewPixel(activity, 100, 20)) < 60)
    }

    @Test
    fun anElementTakesAPickedOrTypedImage() {
        val activity = start()
        clickRow(activity, 5)
        val square = activity.squares[5]
        editor(activity).findViewById<TextView>(R.id.selectImageButton).performClick()
        // Codes 3 and 4 are an element's picker and crop. The 120x80 image returns whole, so no
        // ratio is asked here.
        pickAndCrop(activity, 3, testImage("icon.png", 120, 80), 4)
        assertEquals(listOf(120, 80), listOf(square.bitmap!!.width, square.bitmap!!.height))
        // The element takes the image's size from its own corner: 3166 - 120 and 216 - 80 put that
        // corner at (3046, 136).
        assertEquals(listOf(3166, 216), listOf(square.right, square.bottom))
        assertEquals(255, square.alpha)
        // After the image loads, the editor's bars show the element's current values.
        assertEquals(square.top, editor(activity).findViewById<SeekBar>(R.id.ySeekBar).progress)

        val path = File(testImage("typed.png", 60, 50).path!!).path
        val pathField = editor(activity).findViewById<EditText>(R.id.imagePathView)
        enter(pathField, path)
        // A typed path is loaded later, so the test polls for src rather than asserting at once.
        waitFor { square.src == path }
        assertEquals(listOf(60, 50), listOf(square.right - square.left, square.bottom - square.top))
        // An empty path changes nothing; the element keeps the last image it loaded.
        enter(pathField, "")
        assertEquals(path, square.src)
    }

    @Test
    fun savingATemplateWritesEveryElement() {
        val activity = start(grantStorage = true)
        activity.findViewById<ImageView>(R.id.saveJson).performClick()
        // The name typed in the dialog becomes json/<name>.txt under the template folder.
        confirmDialog("mine")
        val json = JSONObject(File(templateDir(), "json/mine.txt").readText())
        val elements = json.getJSONArray("Element")
        assertEquals(DEFAULT_NAMES, (0 until elements.length()).map { elements.getJSONObject(it).getString("Name") })
        val first = elements.getJSONObject(0).getJSONObject("Setting")
        // Edges are stored in 3840 x 2160 canvas units, exactly as the element holds them.
        assertEquals(listOf(194, 391, 982, 1294), listOf("left", "top", "right", "bottom").map { first.getInt(it) })
        assertEquals("#121212", first.getString("color"))

        // The list is cleared directly to check that an empty list still writes a file, with an
        // empty Element array.
        activity.squares.clear()
        activity.findViewById<ImageView>(R.id.saveJson).performClick()
        confirmDialog("empty")
        assertEquals(0, JSONObject(File(templateDir(), "json/empty.txt").readText()).getJSONArray("Element").length())
    }

    @Test
    fun loadingATemplateReplacesTheElements() {
        val activity = start(grantStorage = true)
        activity.findViewById<ImageView>(R.id.changeButton).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2, picker.requestCode)
        // The picker accepts plain text too, because templates are saved as .txt.
        assertEquals(listOf("application/json", "text/plain"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        val template = """{"AuthorName":"me","MouldName":"m","Element":[
            {"Name":"Only","Type":"Square","Setting":{"left":0,"top":0,"right":3840,"bottom":2160,"color":"#00ff00","alpha":255}}]}"""
        val picked = Uri.parse("content://com.android.providers.downloads.documents/document/7")
        // The shadow content resolver serves the registered stream for this URI, so the activity
        // reads the JSON as it would read a picked document.
        shadowOf(activity.contentResolver).registerInputStream(picked, template.byteInputStream())
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf("Only"), rows(activity))
        // The single element covers the whole canvas in opaque green, so any point of the preview
        // shows Color.GREEN.
        assertEquals(Color.GREEN, previewPixel(activity, 600, 1000))

        activity.findViewById<ImageView>(R.id.changeButton).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(testFile("bad.json", "not a template")))
        assertTrue(ShadowToast.showedToast("模板Json格式不规范"))
    }

    @Test
    fun exportingWritesTheFullSizePicture() {
        val activity = start()
        // Export asks first; the PNG is written only on confirm, and here that happens without the
        // storage grant.
        activity.findViewById<ImageView>(R.id.confirm_button).performClick()
        confirmDialog()
        // single() fails unless exactly one PNG is in the folder.
        val picture = templateDir().listFiles { file -> file.name.endsWith(".png") }!!.single()
        val bitmap = picture.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(listOf(3840, 2160), listOf(bitmap.width, bitmap.height))
        // The full-size file is read at canvas coordinates directly: (600, 1000) in BigIcon and
        // (100, 2000) on the colour beneath.
        assertEquals(0xff121212.toInt(), bitmap.getPixel(600, 1000))
        assertEquals(Color.parseColor("#2b2b2b"), bitmap.getPixel(100, 2000))
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.path))

        val dialogs = object : AlertUtils(activity) {
            override fun onConfirm(message: String) {}
        }
        // show opens a dialog with a text field, and showAsk opens one without, so the latest
        // dialog, the question, has no inputView.
        dialogs.show(activity.getString(R.string.input_the_name))
        dialogs.showAsk(activity.getString(R.string.save_image_))
        assertNull((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.inputView))
    }

    @Test
    fun restartBringsTheBuiltInTemplateBack() {
        val activity = start()
        clickRow(activity, 0)
        enter(editor(activity).findViewById(R.id.square_name), "Changed")
        // Restart needs no confirmation. It drops the renamed element and reloads the built-in
        // names.
        activity.findViewById<ImageView>(R.id.restartButton).performClick()
        assertEquals(DEFAULT_NAMES, rows(activity))
    }
}
