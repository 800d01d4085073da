/*
 * Drives HistoryActivity for a seeded template. Results are stored through the repository, the
 * screen is opened with the intent HistoryActivity.start builds, and the laid-out list, the empty
 * state and the CSV export are read back. The export writes one line per history row into
 * history_<id>.csv in external storage. It is checked with the permission granted, with it
 * requested and then granted, and with a directory blocking the file path. Setup waits for the
 * seven seeded templates and takes the ids of the first two.
 */
package ru.ixsalix.quantool.activities.history

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.entity.ParseResultEntity
import app.widget2.DatabaseRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.TestDatabase
import ru.ixsalix.quantool.TestDatabase.io
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repository get() = DatabaseRepository.getInstance(app)!!
    /**
     * First seeded template; all stored results belong to it.
     */
    private var templateId = 0
    /**
     * Second seeded template, which never gets results.
     */
    private var otherId = 0

    @Before
    fun setUp() {
        TestDatabase.reset()
        TestDatabase.waitFor { io { repository.database!!.getParserDao().allTemplates.size } == 7 }
        val ids = io { repository.database!!.getParserDao().allTemplates.map { it.id!! } }
        templateId = ids[0]
        otherId = ids[1]
    }

    @After
    fun tearDown() = TestDatabase.reset()

    private fun store(vararg results: String) = results.forEach {
        io { repository.storeResult(ParseResultEntity(templateId, it)) }
        // A short pause between stores gives each row a later timestamp, so the newest-first order
        // is fixed.
        Thread.sleep(5)
    }

    /**
     * Starts from a plain activity and builds HistoryActivity from the intent it captured, so the
     * extras come from HistoryActivity.start itself.
     */
    private fun open(id: Int = templateId): HistoryActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        HistoryActivity.start(caller, id)
        return Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun shownResults(activity: HistoryActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        // Laid out 4000 pixels tall so every row becomes a child and can be read.
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.resultTextView).text.toString() }
    }

    private fun csvFile() = File(Environment.getExternalStorageDirectory(), "history_$templateId.csv")

    private fun expectedCsv(activity: HistoryActivity): List<String> {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val rows = ViewModelProviders.of(activity)[HistoryViewModel::class.java].getHistoryListLiveData().value!!.data!!
        // Expected line per row: the timestamp as yyyy-MM-dd HH:mm:ss, a comma, then the result in
        // double quotes with inner quotes doubled, so say "hi" becomes "say ""hi""".
        return rows.map { format.format(Date(it.timestamp)) + ",\"" + it.result.replace("\"", "\"\"") + "\"" }
    }

    private fun waitForToast(id: Int) = TestDatabase.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(id) }

    @Test
    fun listsTheTemplatesHistoryNewestFirstAndFollowsNewRows() {
        store("r1", "r2", "r3")
        val activity = open()
        // r3 was stored last, so it comes first.
        TestDatabase.waitFor { shownResults(activity) == listOf("r3", "r2", "r1") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyLayout).visibility)

        // A row stored while the screen is open appears on top without reopening it.
        store("r4")
        TestDatabase.waitFor { shownResults(activity) == listOf("r4", "r3", "r2", "r1") }
    }

    @Test
    fun templateWithoutHistoryShowsEmptyState() {
        // Results exist only for the first template, so opening the second must show the empty
        // state.
        store("other")
        val activity = open(otherId)
        TestDatabase.waitFor { activity.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabCsv).visibility)
    }

    @Test
    fun exportWithPermissionWritesRowsAsCsvLines() {
        // A comma and embedded quotes check the CSV quoting.
        store("1,5", "say \"hi\"", "3")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        TestDatabase.waitFor { shownResults(activity).size == 3 }

        activity.findViewById<View>(R.id.fabCsv).performClick()
        waitForToast(R.string.csv_saving_success)
        val lines = csvFile().readLines()
        assertEquals(expectedCsv(activity), lines)
        // Newest row first in the file, as on screen.
        assertEquals("\"3\"", lines[0].substringAfter(','))
        assertEquals("\"say \"\"hi\"\"\"", lines[1].substringAfter(','))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabCsv).visibility)
    }

    @Test
    fun exportWithoutPermissionAsksAndSavesOnceGranted() {
        store("a", "b")
        val activity = open()
        TestDatabase.waitFor { shownResults(activity).size == 2 }

        activity.findViewById<View>(R.id.fabCsv).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // Idles the main looper so any write that would run without permission gets its chance
        // before the file check.
        TestDatabase.waitFor { true }
        assertFalse(csvFile().exists())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only the first grant result matches the requested permission; the second entry has no
        // permission paired with it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        waitForToast(R.string.csv_saving_success)
        assertEquals(expectedCsv(activity), csvFile().readLines())
    }

    @Test
    fun failedWriteShowsErrorAndBringsTheButtonBack() {
        store("x")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A directory at the CSV path makes writing the file fail.
        csvFile().mkdirs()
        val activity = open()
        TestDatabase.waitFor { shownResults(activity).size == 1 }

        activity.findViewById<View>(R.id.fabCsv).performClick()
        waitForToast(R.string.csv_saving_error)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabCsv).visibility)
    }
}
