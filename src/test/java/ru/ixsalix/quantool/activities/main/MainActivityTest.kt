/*
 * Exercises the main screen under Robolectric: the battery optimization prompt, billing without a
 * store, the info and help screens, the add wizard, and the per-row edit, history, share and
 * delete actions. Most tests lay out the list once the seven seeded templates appear, then find a
 * row by its name. Started activities are read from the shadow's next started intent. The
 * singletons are reset before and after each test, so each test starts from a fresh database and
 * WorkManager.
 */
package ru.ixsalix.quantool.activities.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.billing.BillingManager
import app.entity.ParseResultEntity
import app.entity.TemplateEntity
import app.widget.WorkSetupHelper
import app.widget2.DatabaseRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.TestDatabase
import ru.ixsalix.quantool.activities.help.HelpActivity
import ru.ixsalix.quantool.TestDatabase.io
import ru.ixsalix.quantool.activities.history.HistoryActivity
import ru.ixsalix.quantool.activities.info.InfoActivity
import ru.ixsalix.quantool.activities.templateconfig.TemplateSetupActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    @After
    fun reset() = TestDatabase.reset()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Null when the dialog is not shown.
     */
    private fun batteryDialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("BatteryOptimizationDialog") as DialogFragment?

    @Test
    fun batteryDialogShowsUntilDontShowAgain() {
        val first = start()
        val dialog = batteryDialog(first)!!.dialog as AlertDialog
        // The negative button is the one that leads to the system setting and stores the "don't
        // show again" flag.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestDatabase.waitFor { true }
        val request = shadowOf(first).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${first.packageName}", request.dataString)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
            .getBoolean("show_start_dialog", true))

        // A fresh start reads the stored flag and shows no dialog.
        assertNull(batteryDialog(start()))
    }

    @Test
    fun billingSetupEndsUnavailableWithoutAStore() {
        val activity = start()
        // Without a store the billing connection fails, and the activity reports that with a
        // toast.
        TestDatabase.waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast())
        val billing: BillingManager = activity.billingManager
        assertFalse(billing.connected)
        assertNotEquals(0, billing.connectionState)
    }

    @Test
    fun infoOpensTheThreeGuides() {
        val main = start()
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_info))
        val infoIntent = shadowOf(main).nextStartedActivity
        val info = Robolectric.buildActivity(InfoActivity::class.java, infoIntent).setup().get()
        val guides = mapOf(R.id.cssHelpButton to R.string.css_guide, R.id.regexHelpButton to R.string.regex_guide,
            R.id.jsonHelpButton to R.string.json_guide)
        for ((button, guide) in guides) {
            info.findViewById<Button>(button).performClick()
            val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
            val shown = help.findViewById<TextView>(R.id.contentTextView).text.toString()
            // The help text shown is compared with the HTML guide stripped to text, using only its
            // first 20 characters.
            assertTrue(shown, shown.startsWith(android.text.Html.fromHtml(help.getString(guide)).toString().take(20)))
        }
        // HelpActivity started without extras finishes itself at once.
        val bare = Robolectric.buildActivity(HelpActivity::class.java, Intent(main, HelpActivity::class.java)).setup().get()
        assertTrue(bare.isFinishing)
    }

    private val repository get() = DatabaseRepository.getInstance(RuntimeEnvironment.getApplication())!!

    /** The main screen with its list laid out, once the sample templates are listed. */
    private fun listed(): Pair<MainActivity, RecyclerView> {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        TestDatabase.waitFor { list.adapter!!.itemCount == 7 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return activity to list
    }

    /**
     * Throws if no laid-out row has that name.
     */
    private fun row(list: RecyclerView, name: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.nameTextView).text == name }

    @Test
    fun addOpensTheWizardEmptyOrWithACode() {
        val (main, _) = listed()
        main.findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        TestDatabase.waitFor { true }
        val choice = main.supportFragmentManager.findFragmentByTag("TemplateChoiceDialog") as DialogFragment
        // Item 0 opens the setup screen with no extras, for an empty template.
        shadowOf((choice.dialog as AlertDialog).listView).performItemClick(0)
        val empty = shadowOf(main).nextStartedActivity
        assertEquals(TemplateSetupActivity::class.java.name, empty.component!!.className)
        assertNull(empty.extras)

        main.findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        TestDatabase.waitFor { true }
        val again = main.supportFragmentManager.findFragmentByTag("TemplateChoiceDialog") as DialogFragment
        // Item 1 asks for a template code in a second dialog.
        shadowOf((again.dialog as AlertDialog).listView).performItemClick(1)
        TestDatabase.waitFor { main.supportFragmentManager.findFragmentByTag("TemplateCodeDialog") != null }
        val codeDialog = (main.supportFragmentManager.findFragmentByTag("TemplateCodeDialog") as DialogFragment).dialog as AlertDialog
        codeDialog.findViewById<EditText>(R.id.codeEditText)!!.setText("Y29kZQ==")
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestDatabase.waitFor { true }
        // The entered code is passed on unchanged in the template_code extra.
        assertEquals("Y29kZQ==", shadowOf(main).nextStartedActivity.getStringExtra("template_code"))
    }

    @Test
    fun tapEditsAndHistoryOpensForTheTemplate() {
        val (main, list) = listed()
        // A seeded sample template, chosen by its name.
        val row = row(list, "VK public subscribers")
        row.performClick()
        val edit = shadowOf(main).nextStartedActivity
        // A tap on the row passes the whole template as a parcelable.
        val template = edit.getParcelableExtra<TemplateEntity>("arg_parcelable_template")!!
        assertEquals("VK public subscribers", template.name)

        row.findViewById<Button>(R.id.historyButton).performClick()
        val history = shadowOf(main).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, history.component!!.className)
        // The history button passes only the id.
        assertEquals(template.id, history.getIntExtra("arg_template_id", -1))
    }

    @Test
    fun sharedTextDecodesBackToTheSameTemplate() {
        val (main, list) = listed()
        row(list, "Socialblade youtube subscribers").findViewById<Button>(R.id.shareButton).performClick()
        // Sharing starts a chooser that wraps the ACTION_SEND intent.
        val sent = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        val stored = io { repository.database!!.getParserDao().allTemplates }.first { it.name == "Socialblade youtube subscribers" }
        val decoded = TemplateSetupActivity.decodeTemplate(sent.getStringExtra(Intent.EXTRA_TEXT)!!)
        // The id is set from the stored row before comparing, so it is left out of the comparison.
        decoded.id = stored.id
        assertEquals(stored, decoded)
    }

    @Test
    fun deleteRemovesTemplateResultAndWork() {
        val (main, list) = listed()
        val app = RuntimeEnvironment.getApplication()
        val template = io { repository.database!!.getParserDao().allTemplates }.first { it.name == "Instagram subscribers" }
        io { repository.storeResult(ParseResultEntity(template.id, "42")) }
        // Stores a result and enqueues periodic work first, so the delete has something to remove
        // in each place.
        WorkSetupHelper.enqueueWork(app, template)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.packageName + "work_" + template.id)
        assertEquals(WorkInfo.State.ENQUEUED, work.get().single().state)

        row(list, "Instagram subscribers").findViewById<Button>(R.id.deleteButton).performClick()
        // Delete runs in the background; the list shrinking from seven to six shows it has
        // finished.
        TestDatabase.waitFor { list.adapter!!.itemCount == 6 }
        assertNull(io { repository.getTemplate(template.id!!) })
        assertNull(io { repository.getResult(template.id!!) })
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app)
            .getWorkInfosForUniqueWork(app.packageName + "work_" + template.id).get().single().state)
    }
}
