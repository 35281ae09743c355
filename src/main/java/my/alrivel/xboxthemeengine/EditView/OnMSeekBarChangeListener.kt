/*
 * Adapts SeekBar.OnSeekBarChangeListener so implementers write only onMProgressChanged. Progress
 * events are forwarded to it, and touch start and stop do nothing by default.
 */
package my.alrivel.xboxthemeengine.EditView

import android.widget.SeekBar

interface OnMSeekBarChangeListener : SeekBar.OnSeekBarChangeListener{
    fun onMProgressChanged(seekBar: SeekBar,progress: Int, fromUser: Boolean)

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        onMProgressChanged(seekBar,progress,fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
