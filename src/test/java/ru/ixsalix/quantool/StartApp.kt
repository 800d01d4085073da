package ru.ixsalix.quantool

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import ru.ixsalix.quantool.activities.main.MainActivity
import java.io.File

/**
 * The start command (README): Robolectric hosts the app as a phone would. The Application from
 * the manifest starts, the launcher activity is launched and the main looper runs; the texts on
 * the screen are printed and the screen is saved as target/main-screen.png. A second launch in
 * the same run shows that the sample templates are not stored again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        repeat(2) { launch ->
            if (launch > 0) RuntimeEnvironment.getApplication().onCreate()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            TestDatabase.waitFor { list.adapter!!.itemCount == 7 }
            Thread.sleep(300)
            TestDatabase.waitFor { true }
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            println("Launch ${launch + 1}: ${list.adapter!!.itemCount} templates")
            texts(root).forEach { println("  $it") }
            if (launch == 0) {
                val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
                root.draw(android.graphics.Canvas(bitmap))
                File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            activity.finish()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
