/*
 * Checks that the first start of the application seeds exactly seven sample templates, that
 * calling onCreate again adds none, and that the main screen lists every stored template by name.
 */
package ru.ixsalix.quantool

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.widget2.DatabaseRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.ixsalix.quantool.activities.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class QuantoolAppTest {
    /**
     * Runs before and after each test, because the repository, database and WorkManager outlive
     * Robolectric's per-test application.
     */
    @Before
    @After
    fun reset() = TestDatabase.reset()

    private fun storedNames(app: QuantoolApp) =
        TestDatabase.io { DatabaseRepository.getInstance(app)!!.database!!.getParserDao().allTemplates.map { it.name } }

    @Test
    fun firstOpenSeedsSampleTemplatesOnceAndMainScreenListsThem() {
        val app = RuntimeEnvironment.getApplication() as QuantoolApp
        TestDatabase.waitFor { storedNames(app).size == 7 }

        app.onCreate()
        // Gives any second seeding started by onCreate time to run before the count is checked.
        Thread.sleep(300)
        assertEquals(7, storedNames(app).size)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        TestDatabase.waitFor { list.adapter!!.itemCount == 7 }
        list.measure(0, 0)
        // A 4000-pixel-tall layout attaches every row as a child, so all seven names can be read.
        list.layout(0, 0, 1080, 4000)
        val shown = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }
        assertEquals(storedNames(app).sorted(), shown.sorted())
    }
}
