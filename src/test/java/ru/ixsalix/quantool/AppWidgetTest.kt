/*
 * Robolectric tests of the home-screen widget flow: configuring a widget, the deletion and restore
 * broadcasts, the repair after a package update, and the configure screen's missing-id and blank
 * cases. Each test starts from a reset database holding its 7 seeded templates, and uses a shadow
 * AppWidgetManager to create widgets and read their rendered views. Templates are inserted
 * disabled and link to widgets through the "|"-joined widgetIds column, which linked() reads back
 * as a set.
 */
package ru.ixsalix.quantool

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.entity.ParseResultEntity
import app.entity.TemplateEntity
import app.util.toIdSet
import app.widget.WidgetSettings
import app.widget2.DatabaseRepository
import app.widget2.WidgetPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ixsalix.quantool.TestDatabase.io
import ru.ixsalix.quantool.TestDatabase.waitFor
import ru.ixsalix.quantool.activities.widgetconfig.AppWidgetConfigureActivity

@RunWith(RobolectricTestRunner::class)
class AppWidgetTest {
    /**
     * These are getters, so after each reset they refer to the current application, DAO and widget
     * manager shadow.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = DatabaseRepository.getInstance(app)!!.database!!.getParserDao()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun open() {
        reset()
        // Waiting for the seeding makes the counts below predictable: 7 seeded templates plus any
        // a test adds.
        waitFor { io { dao.allTemplates.size } == 7 }
    }

    @After
    fun reset() = TestDatabase.reset()

    /** A disabled template (nothing fetches it) linked to the given widget ids; returns its id. */
    private fun template(widgetIds: String, name: String = "Rate"): Int = io {
        // The id is found by name afterwards, so the first template with that name is the one
        // returned.
        dao.insertTemplate(TemplateEntity(null, name, "http://127.0.0.1/", "", 1, 0, 60, 1, false, false,
            "", 0, "", "", "", "", 30, 30, false, false, false, widgetIds))
        dao.allTemplates.first { it.name == name }.id!!
    }

    /**
     * Example: a widgetIds value of "3|4" reads as {3, 4}.
     */
    private fun linked(templateId: Int) = io { dao.getTemplate(templateId)!!.widgetIds.toIdSet() }
    private fun shown(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(viewId)
    /**
     * setup() drives the configure activity through its full start lifecycle for the given widget
     * id.
     */
    private fun configure(widgetId: Int) = Robolectric.buildActivity(AppWidgetConfigureActivity::class.java,
        Intent(app, AppWidgetConfigureActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        .setup().get()

    @Test
    fun configuredWidgetShowsTemplateResultWithChosenTitleSizeAndIcon() {
        val templateId = template("")
        // Stores the result the widget should show once it is configured.
        io { dao.insertResult(ParseResultEntity(templateId, "42 USD")) }
        val widgetId = widgets.createWidget(AppWidget::class.java, R.layout.app_widget)
        val activity = configure(widgetId)
        val spinner = activity.findViewById<Spinner>(R.id.templateSpinner)
        // The 7 seeded templates plus "Rate" make 8 entries; the wait covers the asynchronous
        // load.
        waitFor { spinner.adapter?.count == 8 }
        spinner.setSelection((0 until 8).first { spinner.adapter.getItem(it) == "Rate" })
        spinner.measure(0, 0)
        spinner.layout(0, 0, 500, 100)
        activity.findViewById<TextView>(R.id.widgetTitleEditText).text = "Dollar"
        activity.findViewById<TextView>(R.id.contentTextSizeEditText).text = "22"

        // Opening the icon chooser adds a dialog fragment under the tag FontChooserDialog.
        activity.findViewById<View>(R.id.iconChooserLinearLayout).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("FontChooserDialog") != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("FontChooserDialog") as DialogFragment
        val icons = picker.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        icons.measure(0, 0)
        // A large layout makes the grid create enough children for index 11 to exist.
        icons.layout(0, 0, 1000, 3000)
        icons.getChildAt(11).performClick() // the last brands icon
        // Picking an icon dismisses the dialog.
        waitFor { activity.supportFragmentManager.findFragmentByTag("FontChooserDialog") == null }

        // Saving sets RESULT_OK with the widget id and finishes the activity.
        activity.findViewById<View>(R.id.floatingActionButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)
        // The rendered result and the template's widget link are both written asynchronously,
        // hence the wait.
        waitFor { shown(widgetId, R.id.contentTextView).text.toString() == "42 USD" && linked(templateId) == setOf(widgetId) }
        assertEquals("Dollar", shown(widgetId, R.id.titleTextView).text.toString())
        val size = shown(widgetId, R.id.contentTextView).textSize
        // The 22 typed into the size field ends up as 22sp, converted to pixels with the test
        // display's metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22f, app.resources.displayMetrics), size)
        val settings = WidgetPrefs.loadWidgetSettings(app, widgetId)
        // The chosen brands icon is stored as its HTML code together with icon type 1.
        assertEquals("&#x2615;" to 1, settings.icon to settings.iconType)

        // A tap on the widget opens its configuration.
        widgets.getViewFor(widgetId).performClick()
        // The tap starts the configure activity for the same widget id.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AppWidgetConfigureActivity::class.java.name, started.component!!.className)
        assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun deletingWidgetUnbindsItFromItsTemplateAndClearsItsSettings() {
        // Widget 3 is deleted while the template links "3|4": only 4 should remain, and widget 3's
        // settings should load as defaults again.
        val templateId = template("3|4")
        WidgetPrefs.saveWidgetSettings(app, 3, WidgetSettings(templateId, widgetName = "Dollar"))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, AppWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3))
        waitFor { linked(templateId) == setOf(4) }
        assertEquals(WidgetSettings(), WidgetPrefs.loadWidgetSettings(app, 3))
    }

    @Test
    fun restoreMovesSettingsAndTemplateLinksToTheNewIds() {
        // Restore maps the old ids 1 and 2 to 11 and 12 in pairs. The template's links become {11,
        // 12}, the settings move to the new ids so widget 12 shows "W2", and the old ids read
        // templateId -1.
        val templateId = template("1|2")
        for (id in 1..2) WidgetPrefs.saveWidgetSettings(app, id, WidgetSettings(templateId, widgetName = "W$id"))
        // Binds the new ids to this widget provider, as the host does before sending a restore.
        for (id in 11..12) widgets.bindAppWidgetId(id, ComponentName(app, AppWidget::class.java))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED).setClass(app, AppWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, intArrayOf(1, 2))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(11, 12)))
        waitFor { linked(templateId) == setOf(11, 12) }
        assertEquals("W2", shown(12, R.id.titleTextView).text.toString())
        assertEquals(listOf(-1, -1, templateId, templateId),
            listOf(1, 2, 11, 12).map { WidgetPrefs.loadWidgetSettings(app, it).templateId })
    }

    @Test
    fun repairAfterAnUpdateDropsIdsWhoseWidgetIsGoneOrBoundElsewhere() {
        // Only widgetId exists, so id 99 is dropped from the links and loses its settings. "Old"
        // also lists widgetId, but that widget's settings name the other template, so "Old" loses
        // its link.
        val widgetId = widgets.createWidget(AppWidget::class.java, R.layout.app_widget)
        val oldId = template("$widgetId", "Old")
        val templateId = template("$widgetId|99")
        WidgetPrefs.saveWidgetSettings(app, widgetId, WidgetSettings(templateId, contentText = "42"))
        WidgetPrefs.saveWidgetSettings(app, 99, WidgetSettings(templateId))
        // The package-replaced broadcast goes to WorkCheckerBroadcastReceiver, which carries out
        // the repair checked below.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(app, WorkCheckerBroadcastReceiver::class.java))
        // The kept widget is redrawn from its stored content text "42".
        waitFor { linked(templateId) == setOf(widgetId) && shown(widgetId, R.id.contentTextView).text.toString() == "42" }
        assertEquals(-1, WidgetPrefs.loadWidgetSettings(app, 99).templateId)
        waitFor { linked(oldId).isEmpty() }
        assertEquals(templateId, WidgetPrefs.loadWidgetSettings(app, widgetId).templateId)
    }

    @Test
    fun configureWithoutIdToastsAndFinishes_blankTitleHides_noResultShowsEmpty() {
        // Without EXTRA_APPWIDGET_ID, the configure activity cancels, toasts the unexpected-error
        // string and finishes.
        val noId = Robolectric.buildActivity(AppWidgetConfigureActivity::class.java).setup().get()
        assertTrue(noId.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).resultCode)
        assertEquals(app.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast())

        val widgetId = widgets.createWidget(AppWidget::class.java, R.layout.app_widget)
        WidgetPrefs.saveWidgetSettings(app, widgetId, WidgetSettings(widgetName = "Old", contentText = "stale"))
        // Forces a first draw, so the title "Old" is on screen before the widget is configured
        // again.
        AppWidget.updater.sendForceUpdate(app, intArrayOf(widgetId))
        waitFor { shown(widgetId, R.id.titleTextView).text.toString() == "Old" }
        val activity = configure(widgetId)
        // 7 entries, only the seeded templates, since this test adds none.
        waitFor { activity.findViewById<Spinner>(R.id.templateSpinner).adapter?.count == 7 }
        // A blank title hides the title view instead of showing spaces.
        activity.findViewById<TextView>(R.id.widgetTitleEditText).text = " "
        activity.findViewById<TextView>(R.id.iconColorEditText).text = "" // no colour: drawn black
        activity.findViewById<View>(R.id.floatingActionButton).performClick()
        // With no result for the selected template, the content shows the "empty" string resource
        // in place of "stale".
        waitFor { shown(widgetId, R.id.contentTextView).text.toString() == app.getString(R.string.empty) }
        assertEquals(View.GONE, shown(widgetId, R.id.titleTextView).visibility)
    }
}
