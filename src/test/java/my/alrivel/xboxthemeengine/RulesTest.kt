/*
 * These tests check the template rules. Most use GetSquares and Square directly, without the
 * screen: reading JSON with defaults, parsing colours, and moving an element. Two start the
 * activity, for a save-and-load round trip and for the refusal path without storage access.
 */
package my.alrivel.xboxthemeengine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import com.alrivel.xboxthememaker.Beans.Square
import java.io.File
import my.alrivel.xboxthemeengine.EditView.EditView
import my.alrivel.xboxthemeengine.Utils.GetSquares
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class RulesTest {
    @Test
    fun aTemplateFillsMissingSettingsAndKeepsWhatWasReadBeforeABadElement() {
        val context = RuntimeEnvironment.getApplication()
        val json = """{"AuthorName":"a","MouldName":"m","Element":[
            {"Name":"Bare","Type":"Square","Setting":{}},
            {"Name":"Broken","Type":"Square"}]}"""
        // Reading stops at the first element that lacks Setting. Elements read before it are kept,
        // and the format toast is shown.
        val squares = GetSquares.getSquares(context, json, EditView(context, null))
        assertEquals(listOf("Bare"), squares.map { it.name })
        val bare = squares[0]
        // An empty Setting gives zero edges, alpha 255, radius 25, black and no fore colour.
        // Author and mould name come from the template's top level.
        assertEquals(listOf("", "a", "m"), listOf(bare.src, bare.author, bare.mouldName))
        assertEquals(listOf(0, 0, 0, 0, 255), listOf(bare.left, bare.top, bare.right, bare.bottom, bare.alpha))
        assertEquals(25f, bare.radius)
        assertEquals(listOf(Color.BLACK, 0), listOf(bare.color, bare.foreColor))
        assertTrue(ShadowToast.showedToast("模板Json格式不规范"))
    }

    @Test
    fun coloursFallBackWhenBadOrEmpty() {
        val square = Square()
        // A bad colour on a default element gives black, and an empty one on an icon gives 0,
        // which EditView draws in the bitmap's own colours.
        square.setColor("#zz")
        assertEquals(Color.BLACK, square.color)
        square.type = Square.TYPE_ICON
        square.setColor("")
        assertEquals(0, square.color)
        square.setColor("#102030")
        assertEquals(Color.rgb(16, 32, 48), square.color)
        square.setForeColor("#405060")
        assertEquals(Color.rgb(64, 80, 96), square.foreColor)
        square.setForeColor("bad")
        assertEquals(0, square.foreColor)
    }

    @Test
    fun movingKeepsTheSize() {
        val square = Square()
        square.left = 1300
        square.right = 1900
        square.top = 200
        square.bottom = 800
        // changeX and changeY set left and top and move right and bottom by the same amount. The
        // 600x600 size is kept, so (100, 50) gives (700, 650).
        square.changeX(100)
        square.changeY(50)
        assertEquals(listOf(100, 50, 700, 650), listOf(square.left, square.top, square.right, square.bottom))
    }

    @Test
    fun aSavedTemplateLoadsBackTheSame() {
        val activity = start(grantStorage = true)
        val edited = activity.squares[1]
        // Non-default colour, alpha and position give the round trip values that a fresh template
        // would not contain.
        edited.setColor("#a1b2c3")
        edited.alpha = 17
        edited.changeX(1500)
        val before = activity.squares.map { listOf(it.name, it.type, it.left, it.top, it.right, it.bottom, it.color, it.alpha) }
        activity.findViewById<ImageView>(R.id.saveJson).performClick()
        confirmDialog("round")
        // Restart comes first, so the equality proves the values were read from the file and not
        // left in memory.
        activity.findViewById<ImageView>(R.id.restartButton).performClick()
        activity.findViewById<ImageView>(R.id.changeButton).performClick()
        val saved = Uri.fromFile(File(templateDir(), "json/round.txt"))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(saved))
        val after = activity.squares.map { listOf(it.name, it.type, it.left, it.top, it.right, it.bottom, it.color, it.alpha) }
        assertEquals(before, after)
    }

    @Test
    fun withoutStorageAccessNothingIsSavedOrPicked() {
        val activity = start()
        // reset clears the startup toast, so each check sees only the toast of its own action.
        ShadowToast.reset()
        activity.findViewById<ImageView>(R.id.saveJson).performClick()
        confirmDialog("denied")
        assertTrue(ShadowToast.showedToast("权限获取失败"))
        // Refusal stops the save before even the folder is made.
        assertFalse(templateDir().exists())
        ShadowToast.reset()
        activity.findViewById<ImageView>(R.id.changeButton).performClick()
        assertTrue(ShadowToast.showedToast("权限获取失败"))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
