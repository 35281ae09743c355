/*
 * Declares three callbacks: a general change, a bitmap change for one Square, and an added item.
 */
package my.alrivel.xboxthemeengine.EditView

import com.alrivel.xboxthememaker.Beans.Square

interface OnEditChangeListener {
    fun onChange()
    fun onChangeBitmap(square: Square)
    fun onItemAdded()
}
