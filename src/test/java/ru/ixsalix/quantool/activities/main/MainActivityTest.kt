package ru.ixsalix.quantool.activities.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.billing.BillingManager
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
import ru.ixsalix.quantool.activities.info.InfoActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    @After
    fun reset() = TestDatabase.reset()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun batteryDialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("BatteryOptimizationDialog") as DialogFragment?

    @Test
    fun batteryDialogShowsUntilDontShowAgain() {
        val first = start()
        val dialog = batteryDialog(first)!!.dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestDatabase.waitFor { true }
        val request = shadowOf(first).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${first.packageName}", request.dataString)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
            .getBoolean("show_start_dialog", true))

        assertNull(batteryDialog(start()))
    }

    @Test
    fun billingSetupEndsUnavailableWithoutAStore() {
        val activity = start()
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
            assertTrue(shown, shown.startsWith(android.text.Html.fromHtml(help.getString(guide)).toString().take(20)))
        }
        val bare = Robolectric.buildActivity(HelpActivity::class.java, Intent(main, HelpActivity::class.java)).setup().get()
        assertTrue(bare.isFinishing)
    }
}
