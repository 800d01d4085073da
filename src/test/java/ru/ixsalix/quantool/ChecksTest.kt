/*
 * Runs the app's request paths end to end under Robolectric against an embedded HTTP server on a
 * loopback port. Each test saves a template whose URL points at that server and serves chosen
 * pages from the pages map. It then triggers a run through the worker, the REQUEST broadcast, the
 * boot broadcast or the power receiver. Outcomes are read back from the repository, the shadow
 * NotificationManager, the widget preferences and the shadow AlarmManager or WorkManager. Setup
 * resets the singletons and waits for the seven seeded templates before a test saves its own. The
 * same rule sequence runs once for the worker and once for the receiver.
 */
package ru.ixsalix.quantool

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.entity.TemplateEntity
import app.widget.AlarmHelper
import app.widget.WorkSetupHelper
import app.widget2.DatabaseRepository
import app.widget2.WidgetPrefs
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Checks against a local server: the worker, the REQUEST receiver, alarms, boot and power. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION") // ScheduledAlarm.operation has no getter
class ChecksTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Request path to (status code, body); any path not in the map is answered 404 with no body.
     */
    private val pages = mutableMapOf<String, Pair<Int, String>>()
    /**
     * Port 0 lets the system pick a free port, so template URLs must read it back from
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * A getter rather than a stored value, because TestDatabase.reset drops the singleton and the
     * next call must build it anew.
     */
    private val repo get() = DatabaseRepository.getInstance(app)!!
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Only alarms whose PendingIntent carries the REQUEST action, so other alarms the app
     * schedules do not count.
     */
    private val requestAlarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == "ru.example.quantool.action.REQUEST" }

    @Before
    fun start() {
        TestDatabase.reset()
        server.createContext("/") { ex ->
            val (code, body) = pages[ex.requestURI.path] ?: (404 to "")
            // HttpServer takes -1 as "no body", so an empty page sends -1 instead of 0, which
            // would mean a chunked body; "v=1 v=2 v=3" sends 11.
            ex.sendResponseHeaders(code, body.length.toLong().takeIf { it > 0 } ?: -1)
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        // Widget id 5 is the one every test template lists in widgetIds and the one widgetText and
        // getViewFor read.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(5, ComponentName(app, AppWidget::class.java))
        // The app seeds seven sample templates in the background; waiting for them keeps the
        // seeding from racing the test's own saves.
        TestDatabase.waitFor { TestDatabase.io { repo.database!!.getParserDao().allTemplates.size } == 7 }
    }

    @After
    fun stop() {
        server.stop(0)
        TestDatabase.reset()
    }

    /**
     * The id is 100 plus the type, so each type has its own row. The request path comes from
     * uriCustomParameter filling the [[var]] slot, and requestRate 60 is checked later as roughly
     * an hour. The template is saved before it is returned.
     */
    private fun template(type: Int, path: String, edit: TemplateEntity.() -> Unit = {}) = TemplateEntity().apply {
        id = 100 + type; name = "t$type"; templateType = type; enabled = true; widgetIds = "5"; requestRate = 60
        uri = "http://127.0.0.1:${server.address.port}/[[var]]"; uriCustomParameter = path
        edit()
    }.also { save(it) }

    private fun save(t: TemplateEntity) = TestDatabase.io { repo.saveTemplate(t) }

    /**
     * Null when nothing has been stored yet for the template.
     */
    private fun result(t: TemplateEntity) = TestDatabase.io { repo.getResult(t.id!!)?.result }

    private fun history(t: TemplateEntity) = TestDatabase.io {
        repo.database!!.query("SELECT COUNT(*) FROM history WHERE template_id = ?", arrayOf(t.id)).use { it.moveToFirst(); it.getInt(0) }
    }

    /**
     * One entry per posted notification, so an empty list means nothing was notified.
     */
    private fun shown() = notifications.map { it.extras.getString(Notification.EXTRA_TEXT) }

    private fun widgetText() = WidgetPrefs.loadWidgetSettings(app, 5).contentText

    private fun byWorker(t: TemplateEntity) {
        val request = OneTimeWorkRequestBuilder<RequestWorker>().setInputData(workDataOf("arg_template_id" to t.id)).build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        // isFinished covers succeeded, failed and cancelled, so this returns whatever the worker's
        // outcome.
        TestDatabase.waitFor { workManager.getWorkInfoById(request.id).get().state.isFinished }
    }

    /** The receiver re-arms the alarm last; it stores (in the background) unless a parser page failed. */
    private fun byReceiver(t: TemplateEntity) {
        // Row count taken before the broadcast, so a new row proves this run stored something.
        val rows = history(t)
        // Clearing the alarm first makes a reappearing alarm the sign that the receiver has
        // finished.
        AlarmHelper.cancel(app, t)
        app.sendBroadcast(Intent("ru.example.quantool.action.REQUEST").setPackage(app.packageName).putExtra("arg_template_id", t.id))
        TestDatabase.waitFor { requestAlarms.isNotEmpty() }
        // Type 2 stores on every response; other types store only when their page answered 200. A
        // 404 in the rules, for instance, stores nothing and must not be waited on.
        if (t.templateType == 2 || pages["/" + t.uriCustomParameter]!!.first == 200) TestDatabase.waitFor { history(t) > rows }
    }

    @Test
    fun workerStoresResultHistoryNotifiesAndRedrawsWidgets() {
        // Two elements match p.v, yet only the first value, 42, is expected as the stored result,
        // the notification and the widget text.
        pages["/page"] = 200 to "<p class=v>42</p><p class=v>7</p>"
        val t = template(0, "page") { cssInput = "p.v" }
        byWorker(t)
        assertEquals("42", result(t))
        assertEquals(1, history(t))
        assertEquals(listOf("42"), shown())
        assertEquals("42", widgetText())
        // One idle pass of the main looper lets the posted widget redraw land before its views are
        // read.
        TestDatabase.waitFor { true }
        val widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(5)
        assertEquals("42", widget.findViewById<TextView>(R.id.contentTextView).text.toString())
    }

    @Test
    fun requestBroadcastStoresNotifiesAndReArmsItsAlarm() {
        pages["/list"] = 200 to "v=1 v=2 v=3"
        // The regex finds 1, 2 and 3, so the output pattern gives n1, n2, n3. A limit of 2 with
        // resultsOnlyLast keeps n2 and n3, and resultsReverse turns that into n3 then n2, joined
        // with a newline.
        val t = template(1, "list") { regexInput = "v=(\\d+)"; regexOutput = "n$1"; maxResultsCount = 2; resultsOnlyLast = true; resultsReverse = true }
        byReceiver(t)
        assertEquals("n3\nn2", result(t))
        assertEquals(listOf("n3\nn2"), shown())
        assertEquals("n3\nn2", widgetText())
        TestDatabase.waitFor { requestAlarms.size == 1 }
        assertEquals(t.id, shadowOf(requestAlarms[0].operation).savedIntent.getIntExtra("arg_template_id", -1))
        // requestRate 60 puts the next alarm an hour ahead; the 59-minute bound leaves room for
        // the time the test itself takes.
        assertTrue(requestAlarms[0].triggerAtMs > System.currentTimeMillis() + 59 * 60_000L)

        // No match, or no server: nothing is stored, but the alarm is re-armed
        pages["/list"] = 200 to "none"
        // Binds a free port and closes it again, so a request to that port finds nothing
        // listening.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        // The first pass hits the live server with a page that has no match; the second hits the
        // closed port. Each pass must still re-arm the alarm.
        for (address in listOf(t.uri, "http://127.0.0.1:$closed/")) {
            save(t.apply { uri = address })
            AlarmHelper.cancel(app, t)
            app.sendBroadcast(Intent("ru.example.quantool.action.REQUEST").setPackage(app.packageName).putExtra("arg_template_id", t.id))
            TestDatabase.waitFor { requestAlarms.isNotEmpty() }
        }
        // Neither failed pass replaced the earlier result.
        assertEquals("n3\nn2", result(t))
    }

    @Test
    fun bootArmsAlarmsOfNotifyingTemplatesAndCancelRemovesThem() {
        val t = template(0, "page")
        // Same page but with notifications off; boot must skip it.
        template(1, "page") { notification = false }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        TestDatabase.waitFor { requestAlarms.isNotEmpty() }
        // Gives any further alarms time to register, so the next check sees the complete list
        // rather than only the first alarm.
        Thread.sleep(200)
        assertEquals(listOf(t.id), requestAlarms.map { shadowOf(it.operation).savedIntent.getIntExtra("arg_template_id", -1) })
        AlarmHelper.cancel(app, t)
        assertEquals(0, requestAlarms.size)
    }

    @Test
    fun powerConnectedEnqueuesOneUniquePeriodicWorkPerNotifyingTemplate() {
        val t = template(0, "page")
        // A disabled template, which must not get periodic work.
        template(1, "page") { enabled = false }
        val workManager = WorkManager.getInstance(app)
        // Unique work name is the package name plus "work_" plus the template id.
        val unique = { workManager.getWorkInfosForUniqueWork(app.packageName + "work_" + t.id).get() }
        WorkCheckerBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_POWER_CONNECTED))
        TestDatabase.waitFor { unique().isNotEmpty() }
        // A second power event must not add a second periodic work for the same template.
        WorkCheckerBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_POWER_CONNECTED))
        Thread.sleep(300)
        // Exactly one enqueued work tagged with the RequestWorker class name, so neither the
        // duplicate event nor the disabled or seeded templates added any.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), workManager.getWorkInfosByTag(RequestWorker::class.java.name).get().map { it.state })
        WorkSetupHelper.cancelWork(app, t)
        TestDatabase.waitFor { unique().all { it.state == WorkInfo.State.CANCELLED } }
    }

    /** Types 1-3, the conditions, unchanged values, disabled templates and the status texts. */
    private fun rules(run: (TemplateEntity) -> Unit) {
        // For type 2 the body string is the status code to answer with, and the page itself is
        // just "x". Notifications are cleared first, so shown() covers only this run.
        fun check(body: String, stored: String, notified: List<String>, t: TemplateEntity, code: Int = 200) {
            pages["/p${t.templateType}"] = if (t.templateType == 2) body.toInt() to "x" else code to body
            app.getSystemService(NotificationManager::class.java).cancelAll()
            run(t)
            assertEquals(stored, result(t))
            assertEquals(notified, shown())
        }
        val json = template(3, "p3") { jsonPath = "$.items[*].v" }
        check("""{"items":[{"v":1},{"v":2}]}""", "1\n2", listOf("1\n2"), json)
        // The same value stores a second history row but posts no notification.
        check("""{"items":[{"v":1},{"v":2}]}""", "1\n2", listOf(), json)
        assertEquals(2, history(json))

        // With notifyOnlyOnCondition, condition 1 and compareWith 10: 5 stays silent and 12
        // notifies. Condition 2 then notifies 3 but not 12, and condition 0 with 7 notifies only a
        // changed 7.
        val t = template(1, "p1") { regexInput = "v=(\\d+)"; regexOutput = "$1"; notifyOnlyOnCondition = true; condition = 1; compareWith = "10" }
        check("v=5", "5", listOf(), t)
        check("v=12", "12", listOf("12"), t)
        save(t.apply { condition = 2 })
        check("v=12", "12", listOf(), t)
        check("v=3", "3", listOf("3"), t)
        save(t.apply { condition = 0; compareWith = "7" })
        check("v=8", "8", listOf(), t)
        check("v=7", "7", listOf("7"), t)
        check("v=7", "7", listOf(), t)
        // A 404 stores nothing, so the result stays 7 and nothing is shown.
        check("v=1", "7", listOf(), t, code = 404)
        save(t.apply { enabled = false })
        // A disabled template still stores 9 but neither notifies nor updates the widget, which
        // keeps 7.
        check("v=9", "9", listOf(), t)
        assertEquals("7", widgetText())

        val status = template(2, "p2")
        val down = app.getString(R.string.page_not_available)
        val up = app.getString(R.string.page_available_again)
        // A status template stores the code itself and notifies on each failing code with the "not
        // available" text. It notifies "available again" once on the first 200, and nothing on a
        // repeated 200.
        check("404", "404", listOf("$down (404)"), status)
        check("500", "500", listOf("$down (500)"), status)
        assertEquals("$down (500)", widgetText())
        check("200", "200", listOf("$up (200)"), status)
        check("200", "200", listOf(), status)
        assertEquals("$up (200)", widgetText())
    }

    @Test
    fun workerRules() = rules(::byWorker)

    @Test
    fun receiverRules() = rules(::byReceiver)
}
