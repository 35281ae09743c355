/*
 * Shows a bottom popup for editing one Square from a shared list, or for creating one and
 * appending it to that list. Construction picks or creates the square, inflates the settings
 * layout, wires every control to write straight into that square, and builds the PopupWindow;
 * popup() must then be called to show it. Each edit calls the subclass hooks onChange and, for
 * name, colour and list changes, onInfoChange, so the owner can redraw. Dismissing an unconfirmed
 * new square removes it from the list again.
 */
package my.alrivel.xboxthemeengine.EditView

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alrivel.xboxthememaker.Beans.Square
import com.alrivel.xboxthememaker.Utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.properties.Delegates

import my.alrivel.xboxthemeengine.R
import my.alrivel.xboxthemeengine.Utils.AlertUtils

/**
 * Subclasses supply onChange and onInfoChange; the list, the square and the dimmed outside view
 * are shared with the caller and changed in place.
 */
abstract class PopupSetting {
    /**
     * Only the edit constructor sets this; reading it after the add constructor throws, so initPop
     * reads it only when not adding.
     */
    var position: Int by Delegates.notNull()

    var isAddNewOne = false
    /**
     * Set only by the add button, before the dismiss that it triggers, so the dismiss listener
     * knows to keep the new square.
     */
    var saved = false
    /**
     * Inflated popup content; every findViewById in this class searches it.
     */
    lateinit var view: View
    lateinit var context: Context
    lateinit var popupwindow: PopupWindow
    lateinit var square: Square
    lateinit var listener : OnEditChangeListener
    /**
     * Outside view that is dimmed while the popup shows and restored on dismiss.
     */
    lateinit var v : View
    lateinit var squares: ArrayList<Square>

    constructor(context: Context, squares: ArrayList<Square>, position: Int, v : View) {
        this.context = context
        this.squares = squares
        this.position = position
        this.v = v
        // Fields must all be set before this, because initPop reads them to pick the square and
        // build the view.
        initPop()
    }

    constructor(context: Context, squares: ArrayList<Square>, isAddNewOne: Boolean, v : View) {
        this.isAddNewOne = isAddNewOne
        this.context = context
        this.squares = squares
        this.v = v
        // position stays unset here; initPop creates and appends a fresh square instead.
        initPop()
    }

    fun initData(){

    }

    fun setOnChangeLisenter(listener: OnEditChangeListener) {
        this.listener = listener
    }

    /**
     * The square must be chosen before initSettingView, which reads it to fill every control.
     */
    fun initPop() {
        if (isAddNewOne) {
            square = Square.create(context)
            squares.add(square)
        } else {
            square = squares[position]
        }
        initSettingView()
        popupwindow =
            PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, Utils.getSystemHeight(context) * 6 / 10)
        popupwindow.animationStyle = R.style.pop_up_anim
        popupwindow.isFocusable = true
        popupwindow.isOutsideTouchable = true
        popupwindow.setOnDismissListener {
            v.alpha = 1f
            // a new square that was never confirmed is dropped again
            if(isAddNewOne && !saved){
                // Assumes the unconfirmed square is still the last element, since it was appended
                // in initPop and only the add button marks it saved.
                squares.removeLast()
                onChange()
                onInfoChange()
            }
        }
    }

    fun initSettingView() {
        view = LayoutInflater.from(context).inflate(R.layout.single_setting, null)

        view.findViewById<AppCompatEditText>(R.id.square_name).setText(square.name)
        if (isAddNewOne) {
            // In add mode the delete button becomes the confirm button, and the type choice is
            // shown.
            view.findViewById<TextView>(R.id.deleteButton).text = context.getString(R.string.add_it)
            view.findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
            // Switching type swaps the image picker and the shape settings panel, and records the
            // type on the square.
            view.findViewById<RadioGroup>(R.id.radioGroup)
                .setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.radio_image -> {
                            square.type = Square.TYPE_ICON
                            view.findViewById<LinearLayout>(R.id.selectImage).visibility = View.VISIBLE
                            view.findViewById<LinearLayoutCompat>(R.id.mainSetting).visibility = View.GONE
                        }
                        R.id.radio_square -> {
                            square.type = Square.TYPE_SQUARE
                            view.findViewById<LinearLayoutCompat>(R.id.mainSetting).visibility = View.VISIBLE
                            view.findViewById<LinearLayout>(R.id.selectImage).visibility = View.GONE
                        }
                    }
                    onChange()
                }
        }


        // The name is stored only when Enter is pressed; returning false leaves the key event to
        // the field's normal handling.
        view.findViewById<AppCompatEditText>(R.id.square_name).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                square.name = view.findViewById<AppCompatEditText>(R.id.square_name).text.toString()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.findViewById<AppCompatEditText>(R.id.square_name).windowToken, 0)
                view.findViewById<AppCompatEditText>(R.id.square_name).clearFocus()
                onInfoChange()
            }

            return@setOnKeyListener false
        }

        // Ranges are fixed pixel bounds: 3840 for x and width, 2160 for y, height and radius, 255
        // for alpha.
        view.findViewById<SeekBar>(R.id.xSeekBar).max = 3840
        view.findViewById<SeekBar>(R.id.xSeekBar).setOnSeekBarChangeListener(object : OnMSeekBarChangeListener {
            override fun onMProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes arrive with fromUser false, so they update the
                // label and redraw without moving the square again.
                if (fromUser)
                    square.changeX(progress)
                view.findViewById<TextView>(R.id.xName).text = context.getString(R.string.x_position) + ":" + progress
                onChange()
            }
        })
        // Set after the listener is attached, so the label gets its first text from the listener.
        view.findViewById<SeekBar>(R.id.xSeekBar).progress = square.left

        view.findViewById<SeekBar>(R.id.ySeekBar).max = 2160
        view.findViewById<SeekBar>(R.id.ySeekBar).setOnSeekBarChangeListener(object : OnMSeekBarChangeListener {
            override fun onMProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser)
                    square.changeY(progress)
                view.findViewById<TextView>(R.id.yName).text = context.getString(R.string.y_position) + ":" + progress
                onChange()
            }
        })
        view.findViewById<SeekBar>(R.id.ySeekBar).progress = square.top

        view.findViewById<SeekBar>(R.id.alphaSeekbar).max = 255
        view.findViewById<SeekBar>(R.id.alphaSeekbar).setOnSeekBarChangeListener(object : OnMSeekBarChangeListener {
            override fun onMProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Unlike the x and y bars, alpha redraws only on user moves.
                if (fromUser) {
                    square.alpha = progress
                    onChange()
                }
                view.findViewById<TextView>(R.id.alphaName).text = context.getString(R.string.alpha) + ":" + progress
            }
        })
        view.findViewById<SeekBar>(R.id.alphaSeekbar).progress = square.alpha

        view.findViewById<SeekBar>(R.id.widthBar).max = 3840
        view.findViewById<SeekBar>(R.id.widthBar).setOnSeekBarChangeListener(object : OnMSeekBarChangeListener {
            override fun onMProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Width is kept as right minus left; with left 100, dragging to 300 sets right
                    // to 400, and the label shows 300.
                    square.right = square.left + progress
                    onChange()
                }
                view.findViewById<TextView>(R.id.widthName).text =
                    context.getString(R.string.width) + ":" + (square.right - square.left)
            }
        })
        view.findViewById<SeekBar>(R.id.widthBar).progress = square.right - square.left

        view.findViewById<SeekBar>(R.id.heightBar).max = 2160
        view.findViewById<SeekBar>(R.id.heightBar).setOnSeekBarChangeListener(object : OnMSeekBarChangeListener {
            override fun onMProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Height works the same way against top: top 50 and progress 120 give bottom
                    // 170.
                    square.bottom = square.top + progress
                    onChange()
                }
                view.findViewById<TextView>(R.id.heightName).text =
                    context.getString(R.string.height) + ":" + (square.bottom - square.top)
            }
        })
        view.findViewById<SeekBar>(R.id.heightBar).progress = square.bottom - square.top

        // For icon squares the radius row is hidden and its bar is never wired.
        if (square.type == Square.TYPE_ICON) {
            view.findViewById<LinearLayout>(R.id.radius).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.selectImage).visibility = View.VISIBLE
        } else {
            view.findViewById<SeekBar>(R.id.radiusBar).max = 2160
            view.findViewById<SeekBar>(R.id.radiusBar).setOnSeekBarChangeListener(object : OnMSeekBarChangeListener {
                override fun onMProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        square.radius = progress.toFloat()
                        onChange()
                    }
                    view.findViewById<TextView>(R.id.radiusName).text =
                        context.getString(R.string.radius) + ":" + square.radius
                }
            })
            view.findViewById<SeekBar>(R.id.radiusBar).progress = square.radius.toInt()
        }

        // The picked image is returned to the hosting activity under request code 3, not to this
        // class; context must be an AppCompatActivity or the cast throws.
        view.findViewById<TextView>(R.id.selectImageButton).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            (context as AppCompatActivity).startActivityForResult(intent, 3)
        }
        view.findViewById<AppCompatEditText>(R.id.imagePathView).setOnLongClickListener { v ->
            view.findViewById<AppCompatEditText>(R.id.imagePathView).selectAll()
            true
        }
        view.findViewById<AppCompatEditText>(R.id.imagePathView).setText(square.src)
        // Enter loads the typed path into the square and is consumed so the field does not act on
        // it further.
        view.findViewById<AppCompatEditText>(R.id.imagePathView).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                square.getBitmap(context, view.findViewById<AppCompatEditText>(R.id.imagePathView).text.toString())
                return@setOnKeyListener true
            }
            false
        }

        // Six-column grid of the base colour list, seeded with the square's current colour.
        view.findViewById<RecyclerView>(R.id.colorsLayout).layoutManager = GridLayoutManager(context, 6)
        view.findViewById<RecyclerView>(R.id.colorsLayout).adapter =
                object : ColorsAdapter(square.color, context.resources.getStringArray(R.array.base_colors)) {
                    override fun onClick(color: Int) {
                        // A colour pick updates both the square and the preview circle, then fires
                        // both hooks.
                        square.color = color
                        view.findViewById<CircleImageView>(R.id.colorCircle).setImageBitmap(
                            Utils.getColorBitmap(
                                square.color
                            )
                        )
                        onChange()
                        onInfoChange()
                    }
                }
        view.findViewById<CircleImageView>(R.id.colorCircle).setImageBitmap(Utils.getColorBitmap(square.color))

        // In edit mode this deletes after a confirmation dialog; in add mode it confirms the new
        // square and notifies the listener, which must have been set first.
        view.findViewById<TextView>(R.id.deleteButton).setOnClickListener {
            if (!isAddNewOne) {
                object : AlertUtils(context) {
                    override fun onConfirm(message: String) {
                        // Removed before dismiss; the dismiss listener then only restores the
                        // outside view, because isAddNewOne is false.
                        squares.remove(square)
                        popupwindow.dismiss()
                        onChange()
                        onInfoChange()
                    }
                }
                    .showAsk(context.getString(R.string.want_delete_it))
            } else {
                saved = true
                popupwindow.dismiss()
                listener.onItemAdded()
            }

        }

    }

    /**
     * The path goes through the text field, so the field and the loaded image stay in step.
     */
    fun changeImage(path: String) {
        view.findViewById<AppCompatEditText>(R.id.imagePathView).setText(path)
        square.getBitmap(context, view.findViewById<AppCompatEditText>(R.id.imagePathView).text.toString())
    }

    /**
     * A local bitmap replaces any path or colour, and the square is resized to the bitmap: left 50
     * and a 200 px wide bitmap give right 250 and a width bar of 200.
     */
    fun changeImage(bitmap: Bitmap) {
        square.bitmap = bitmap
        // A fixed label stands in the path field, while src is cleared.
        view.findViewById<AppCompatEditText>(R.id.imagePathView).setText("本地图片")
        square.src = ""
        square.color = 0
        square.right = square.left + bitmap.width
        square.bottom = square.top + bitmap.height
        view.findViewById<SeekBar>(R.id.ySeekBar).progress = square.top
        square.alpha = 255
        view.findViewById<SeekBar>(R.id.alphaSeekbar).progress = 255
        view.findViewById<SeekBar>(R.id.widthBar).progress = square.right - square.left
        view.findViewById<SeekBar>(R.id.heightBar).progress = square.bottom - square.top
        onChange()
    }

    /**
     * Dismissing first lets a second call reshow the popup instead of failing on an already shown
     * window; the outside view is dimmed until dismiss.
     */
    fun popup(): PopupSetting {
        if (popupwindow.isShowing) {
            popupwindow.dismiss()
        }
        popupwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        v.alpha = 0.1f
        return this
    }

    /**
     * Called on every visual edit so the subclass can redraw.
     */
    abstract fun onChange() : Unit
    /**
     * Called on name, colour and list changes, which are less frequent than position edits.
     */
    abstract fun onInfoChange() : Unit
}
