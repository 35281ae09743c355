/*
 * Shows color swatches built from color strings and reports a tapped color to a subclass. Each
 * bound row parses its string, draws it as a circular bitmap image, and wires the row's button to
 * onClick with the parsed int. Subclasses only supply onClick, and the row count follows the size
 * of colors.
 */
package my.alrivel.xboxthemeengine.EditView

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.alrivel.xboxthememaker.Utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import my.alrivel.xboxthemeengine.R

abstract class ColorsAdapter(var currentColor: Int, var colors: Array<String>) : RecyclerView.Adapter<ColorsAdapter.MHolder>() {
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var singleColor: CircleImageView = itemView.findViewById(R.id.single_color)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.single_color_pick, parent, false)
        return MHolder(v)
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // entry must be a valid color string such as "#FF0000".
        val color = Color.parseColor(colors[position])
        // The listener is replaced on each bind, so a recycled row reports the color of its
        // current position.
        holder.itemView.findViewById<RelativeLayout>(R.id.button).setOnClickListener {
            onClick(color)
        }
        holder.singleColor.setImageBitmap(Utils.getColorBitmap(color))
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    abstract fun onClick(color: Int)


}
