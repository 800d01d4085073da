package ru.ixsalix.quantool.activities.templateconfig

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.ViewModelProviders
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.entity.TemplateEntity
import app.notify.step.TemplateEditViewModel
import app.widget2.DatabaseRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class TemplateSetupActivityTest {
    /**
     * Both are getters, so each use looks the application and DAO up again instead of keeping one
     * from before the reset.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = DatabaseRepository.getInstance(app)!!.database!!.getParserDao()

    @Before
    fun start() {
        TestDatabase.reset()
        // Clearing the WorkManager singleton lets initialize run again in each test, since it
        // throws when an instance already exists.
        WorkManagerImpl.setDelegate(null)
        // Workers run on the calling thread instead of a pool.
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        TestDatabase.waitFor { io { dao.allTemplates.size } == 7 }
    }

    @After
    fun end() = TestDatabase.reset()

    /**
     * Idling the main looper runs what setup posted there, so views and the model are filled
     * before the test reads them.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(TemplateSetupActivity::class.java, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun <T : View> TemplateSetupActivity.v(id: Int): T = findViewById(id)
    private fun TemplateSetupActivity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    private fun TemplateSetupActivity.press(word: String) {
        fun buttons(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else listOf(v)
        // The search covers only leaf views of the stepper, and single fails on zero or several
        // matches. Exactly one visible button may carry the label; hidden ones are ignored.
        buttons(v(R.id.stepperLayout)).single { it is Button && it.text == word && it.visibility == View.VISIBLE }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun model(a: TemplateSetupActivity) = ViewModelProviders.of(a).get(TemplateEditViewModel::class.java)
    /**
     * The unique work name is the package name, then work_, then the id, so id 8 gives
     * <package>work_8. get() blocks until WorkManager answers.
     */
    private fun works(id: Int?) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.packageName + "work_" + id).get()

    @Test
    fun templateEnteredThroughAllStepsIsStoredWithItsWork() {
        val a = open(Intent(app, TemplateSetupActivity::class.java))
        a.type(R.id.nameEditText, "Rates")
        a.type(R.id.uriEditText, "http://127.0.0.1:9/[[var]]")
        a.type(R.id.uriParameterEditText, "usd")
        a.v<Spinner>(R.id.userAgentSpinner).setSelection(1)
        a.v<Spinner>(R.id.templateTypeSpinner).setSelection(3)
        a.type(R.id.requestRateEditText, "45")
        a.v<CheckBox>(R.id.enabledCheckBox).isChecked = true
        a.press("Next")
        a.type(R.id.jsonPathEditText, "$.rate")
        a.type(R.id.resultsCountEditText, "2")
        a.v<CheckBox>(R.id.onlyLastCheckBox).isChecked = true
        a.v<CheckBox>(R.id.reverseCheckBox).isChecked = true
        a.press("Next")
        a.v<CheckBox>(R.id.enableNotifyConditionCheckBox).isChecked = true
        a.v<Spinner>(R.id.conditionSpinner).setSelection(1)
        a.type(R.id.comparisonValueEditText, "1.5")
        a.press("Complete")

        assertTrue(a.isFinishing)
        TestDatabase.waitFor { io { dao.allTemplates }.any { it.name == "Rates" } }
        val stored = io { dao.allTemplates }.single { it.name == "Rates" }
        // The expected entity is given positionally in TemplateEntity's constructor order, so
        // every field is checked, including ones no step set.
        assertEquals(TemplateEntity(stored.id, "Rates", "http://127.0.0.1:9/[[var]]", "usd", 2, 3, 45, 2, true, true,
            "1.5", 1, "", "", "", "$.rate", 30, 30, true, true, true, ""), stored)
        TestDatabase.waitFor { works(stored.id).size == 1 }
    }

    @Test
    fun codeAndLinkOpenTheWizardFilledAndABadCodeStartsEmpty() {
        // The fields carry +, spaces, ?, $ and a backslash, so the code must survive URL encoding
        // unchanged.
        val sent = TemplateEntity(null, "a+b", "https://example.org/?q=[[var]]", "x y", 2, 1, 90, 3, true, false,
            "5", 2, "(\\d+)", "n: $1", "", "", 20, 25, true, true)
        val code = TemplateSetupActivity.encodeTemplate(sent)
        // appendQueryParameter percent-encodes the code, so the link path also checks that
        // decoding restores it.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("quantool://template").buildUpon().appendQueryParameter("template_code", code).build())
        assertEquals(TemplateSetupActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        for (a in listOf(open(Intent(app, TemplateSetupActivity::class.java).putExtra("template_code", code)), open(link))) {
            assertEquals(sent, model(a).templateEntity)
            assertEquals("a+b", a.v<EditText>(R.id.nameEditText).text.toString())
        }

        val percent = TemplateEntity().apply { name = "100%"; uri = "https://example.org/a%20b/[[var]]" }
        // A literal % in the name and the URI must come back unchanged after an encode-decode
        // round trip.
        assertEquals(percent, TemplateSetupActivity.decodeTemplate(TemplateSetupActivity.encodeTemplate(percent)))

        val bad = open(Intent(app, TemplateSetupActivity::class.java).putExtra("template_code", "abcde"))
        assertEquals(app.getString(R.string.incorrect_template_code), ShadowToast.getTextOfLatestToast())
        assertEquals(TemplateEntity(), model(bad).templateEntity)
    }

    @Test
    fun editsSurviveARecreatedScreen() {
        val screen = Robolectric.buildActivity(TemplateSetupActivity::class.java, Intent(app, TemplateSetupActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        screen.get().type(R.id.nameEditText, "Kept")
        screen.get().press("Next")
        // Recreation comes after Next was pressed, and the name typed before it must come back.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Kept", screen.get().v<EditText>(R.id.nameEditText).text.toString())
    }

    @Test
    fun editingKeepsTheIdAndATypeChangeAppliesItsPreset() {
        val old = io { dao.allTemplates }.first { it.templateType == 1 }
        val main = Robolectric.buildActivity(Activity::class.java).create().get()
        // A plain Activity serves as the caller, and the intent that launch starts from it opens
        // the wizard on the existing template.
        TemplateSetupActivity.launch(main, old, null)
        val a = open(shadowOf(main).nextStartedActivity)
        a.type(R.id.nameEditText, "Renamed")
        a.v<CheckBox>(R.id.enabledCheckBox).isChecked = true
        a.v<Spinner>(R.id.templateTypeSpinner).setSelection(0)
        a.press("Next")
        a.type(R.id.cssEditText, "h1")
        a.press("Next")
        a.press("Complete")

        TestDatabase.waitFor { io { dao.getTemplate(old.id!!) }.name == "Renamed" }
        val stored = io { dao.getTemplate(old.id!!) }
        // Still 7 templates: saving an edit updates the row with the kept id instead of inserting
        // a new one.
        assertEquals(7, io { dao.allTemplates.size })
        // Switching to type 0 leaves regexInput empty, while the css typed on the next step is
        // kept.
        assertEquals(listOf(0, "h1", ""), listOf(stored.templateType, stored.cssInput, stored.regexInput))
        TestDatabase.waitFor { works(old.id).size == 1 }
    }

    @Test
    fun conditionStepRefusesANonNumberForGreaterAndLessButNotForEquals() {
        val a = open(Intent(app, TemplateSetupActivity::class.java))
        a.press("Next")
        a.press("Next")
        a.v<CheckBox>(R.id.enableNotifyConditionCheckBox).isChecked = true
        a.type(R.id.comparisonValueEditText, "high")
        // Positions 1 and 2 of the condition spinner must reject a non-numeric value with the
        // condition_rules toast and keep the wizard open. Position 0 accepts it and adds an eighth
        // template.
        for (condition in listOf(1, 2)) {
            a.v<Spinner>(R.id.conditionSpinner).setSelection(condition)
            a.press("Complete")
            assertFalse(a.isFinishing)
            assertEquals(app.getString(R.string.condition_rules), ShadowToast.getTextOfLatestToast())
        }
        a.v<Spinner>(R.id.conditionSpinner).setSelection(0)
        a.press("Complete")
        assertTrue(a.isFinishing)
        TestDatabase.waitFor { io { dao.allTemplates.size } == 8 }
    }
}
