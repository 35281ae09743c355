/*
 * Lists Square entries by name, color and type icon, and lets rows be reordered and tapped.
 * Subclasses supply onChange, called after each move, and onItemClick, called with the row's
 * current position. The adapter reorders the squares list it was given in place, so the caller's
 * list changes too.
 */
package my.alrivel.xboxthemeengine.EditView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alrivel.xboxthememaker.Beans.Square

import java.util.Collections

import my.alrivel.xboxthemeengine.R

abstract class SquaresListAdapter(var context: Context, var squares: ArrayList<Square>) : RecyclerView.Adapter<SquaresListAdapter.MHolder>() {
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var typeIcon: ImageView = itemView.findViewById(R.id.typeIcon)
        var squareName: TextView = itemView.findViewById(R.id.square_name)
        var toggle: LinearLayout = itemView.findViewById(R.id.toggle)
        var colorView = itemView.findViewById<RelativeLayout>(R.id.colorView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.single_square_list, parent, false)
        return MHolder(v)
    }

    /**
     * Moves one element by adjacent swaps so the items in between shift by one. For example, fromP
     * 1 and targetP 3 on [A,B,C,D] swap 1-2 then 2-3, giving [A,C,D,B]. Equal positions make no
     * swaps but still notify and call onChange.
     */
    fun onItemMove(fromP: Int, targetP: Int) {
        if (fromP < targetP) {
            for (i in fromP until targetP) {
                Collections.swap(squares, i, i+1)
            }
        } else {
            for (i in fromP downTo targetP+1) {
                Collections.swap(squares, i, i-1)
            }
        }
        notifyItemMoved(fromP, targetP)
        onChange()
    }

    abstract fun onChange()
    abstract fun onItemClick(position: Int)

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        val rect = squares[position]
        holder.squareName.text = rect.name
        holder.toggle.setOnClickListener {
            // adapterPosition is read at tap time rather than when the row is bound, so it stays
            // correct after moves without a rebind.
            onItemClick(holder.adapterPosition)
        }

        holder.colorView.setBackgroundColor(rect.color)

        // A type matching neither constant keeps whatever icon the recycled view last showed.
        if (rect.type == Square.TYPE_SQUARE) {
            holder.typeIcon.setImageResource(R.drawable.type_square)
        }
        if (rect.type == Square.TYPE_ICON) {
            holder.typeIcon.setImageResource(R.drawable.type_image)
        }
    }

    override fun getItemCount(): Int
            = squares.size
}
