/*
 * Robolectric tests for the element picker, fed by a loopback HTTP server that answers /rates with
 * a small HTML page and every other path with 404. Each test starts from a reset TestDatabase
 * holding 7 templates and a started server, and both are undone afterwards. Picks go straight
 * through the WebView's JavaScript bridge. Outcomes are read from recorded results, toasts and
 * view visibility.
 */
package ru.ixsalix.quantool.activities.picker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import app.entity.TemplateEntity
import app.notify.step.TemplateEditViewModel
import app.widget2.DatabaseRepository
import com.sun.net.httpserver.HttpServer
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
import ru.ixsalix.quantool.activities.templateconfig.TemplateSetupActivity
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SelectorActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system choose a free port, so base reads the bound port back each time it is
     * used.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Style blocks sit in both head and body beside a script, so one test can check that every
     * such block is stripped while h1 and p stay.
     */
    private val page = "<html><head><style>h1{}</style></head><body><h1>Rate</h1><script>alert(1)</script><style>p{}</style><p>1.5</p></body></html>"

    @Before
    fun start() {
        TestDatabase.reset()
        TestDatabase.waitFor { io { DatabaseRepository.getInstance(app)!!.database!!.getParserDao().allTemplates.size } == 7 }
        server.createContext("/") { ex ->
            val (code, body) = if (ex.requestURI.path == "/rates") 200 to page else 404 to ""
            // A length of -1 tells HttpServer there is no body, as for the empty 404, while 0
            // would mean a chunked body. The page is plain ASCII, so its char count equals its
            // byte count.
            ex.sendResponseHeaders(code, body.length.toLong().takeIf { it > 0 } ?: -1)
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
    }

    @After
    fun end() {
        server.stop(0)
        TestDatabase.reset()
    }

    /**
     * The template rides in the arg_parcelable_template extra, and setup() runs create, start and
     * resume before the activity is returned.
     */
    private fun open(template: TemplateEntity?) = Robolectric.buildActivity(SelectorActivity::class.java,
        Intent(app, SelectorActivity::class.java).putExtra("arg_parcelable_template", template)).setup().get()

    /**
     * Fetches the object the picker registered on its WebView under the name Quantool, so a test
     * can call pick just as page script would.
     */
    private fun SelectorActivity.bridge() = shadowOf(findViewById<PickerWebView>(R.id.webView))
        .getJavascriptInterface("Quantool") as PickerWebView.JavascriptBridge

    @Test
    fun pickedPathOfTheLoadedPageFillsStep2() {
        val setup = Robolectric.buildActivity(TemplateSetupActivity::class.java).setup().get()
        TestDatabase.waitFor { setup.findViewById<View>(R.id.uriEditText) != null }
        setup.findViewById<EditText>(R.id.uriEditText).setText("$base/[[var]]")
        setup.findViewById<EditText>(R.id.uriParameterEditText).setText("rates")
        ((setup.findViewById<ViewGroup>(R.id.stepperLayout).getChildAt(1) as ViewGroup).getChildAt(1)).performClick()
        setup.findViewById<Button>(R.id.pickCssButton).performClick()

        // Reuses the exact intent the pick button sent, so the picker loads the URI built from the
        // [[var]] template and the rates parameter.
        val started = shadowOf(setup).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectorActivity::class.java, started.intent).setup().get()
        val web = picker.findViewById<PickerWebView>(R.id.webView)
        TestDatabase.waitFor { web.visibility == View.VISIBLE }
        // Reads the HTML handed to loadDataWithBaseURL, so the assertions see the page after
        // filtering rather than a URL.
        val shown = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(shown.contains("<h1>Rate</h1>") && shown.contains("<p>1.5</p>"))
        assertFalse(shown.contains("alert(1)") || shown.contains("h1{}") || shown.contains("p{}"))
        assertEquals(View.GONE, picker.findViewById<View>(R.id.loadingLayout).visibility)

        picker.bridge().pick("body > p")
        shadowOf(picker).clickMenuItem(R.id.action_pick_finish)
        assertTrue(picker.isFinishing)
        shadowOf(setup).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("body > p", setup.findViewById<EditText>(R.id.cssEditText).text.toString())
        assertEquals("body > p", ViewModelProviders.of(setup).get(TemplateEditViewModel::class.java).templateEntity.cssInput)
    }

    @Test
    fun cancelAfterAPickReturnsCanceled() {
        val picker = open(TemplateEntity().apply { uri = "$base/rates"; userAgent = 2 })
        TestDatabase.waitFor { picker.findViewById<View>(R.id.webView).visibility == View.VISIBLE }
        picker.bridge().pick("body > h1")
        shadowOf(picker).clickMenuItem(android.R.id.home)
        assertTrue(picker.isFinishing)
        // (Robolectric's setResult(code) keeps the last intent; Android drops it)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }

    @Test
    fun aMissingOrUnreachablePageShowsConnectionError() {
        // A path the server answers with 404 and a port with no listener must both end in the same
        // connection-error toast, with the loading layout left showing.
        listOf("$base/missing", "http://127.0.0.1:1/").forEachIndexed { i, uri ->
            val picker = open(TemplateEntity().apply { this.uri = uri })
            // Toasts add up across the loop, so the second page waits for a count of 2.
            TestDatabase.waitFor { ShadowToast.shownToastCount() == i + 1 }
            assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast())
            assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.loadingLayout).visibility)
        }
    }

    @Test
    fun dontShowHidesTheExplanationOnTheNextStartButOkOnlyNow() {
        fun SelectorActivity.explanation() = findViewById<View>(R.id.explanationLayout).visibility
        // The choice outlives the activity: OK hides the explanation only on its own screen, while
        // Don't show also hides it on the next start.
        val first = open(null)
        first.findViewById<Button>(R.id.buttonOk).performClick()
        assertEquals(View.GONE, first.explanation())
        val second = open(null)
        assertEquals(View.VISIBLE, second.explanation())
        second.findViewById<Button>(R.id.buttonDontShow).performClick()
        assertEquals(View.GONE, second.explanation())
        assertEquals(View.GONE, open(null).explanation())
    }
}
