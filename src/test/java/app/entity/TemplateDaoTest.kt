/*
 * Robolectric tests of the template DAO and DatabaseRepository against a database reset before and
 * after each test. Setup waits for the seeded templates and then deletes them, so each test starts
 * with no templates. The tests cover field storage and the flag-based lists, result and history
 * storage and removal, and the observed template list.
 */
package app.entity

import app.widget2.DatabaseRepository
import app.widget2.RemoveResultTask
import app.widget2.RemoveTemplateTask
import app.widget2.Resource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.ixsalix.quantool.TestDatabase
import ru.ixsalix.quantool.TestDatabase.io

@RunWith(RobolectricTestRunner::class)
class TemplateDaoTest {
    private lateinit var repository: DatabaseRepository
    /**
     * This is a getter, so it always reads the DAO of the repository that open() created for the
     * current test.
     */
    private val dao get() = repository.database!!.getParserDao()

    @Before
    fun open() {
        TestDatabase.reset()
        repository = DatabaseRepository.getInstance(RuntimeEnvironment.getApplication())!!
        // The first open seeds sample templates in the background: start from an empty table.
        TestDatabase.waitFor { io { dao.allTemplates.size } == 7 }
        // Waiting for all 7 first matters: deleting earlier could race the background seeding and
        // leave rows behind.
        io { dao.allTemplates.forEach { dao.removeTemplate(it.id!!) } }
    }

    @After
    fun close() = TestDatabase.reset()

    /**
     * Builds templates that differ only in name and the three values under test; the id stays
     * null, so the database assigns it.
     */
    private fun template(name: String, enabled: Boolean, notification: Boolean, widgetIds: String) =
        TemplateEntity(null, name, "http://localhost/[[var]]", "x", 2, 3, 60, 4, true, false, "10", 1,
            "(\\d+)", "$1", ".a b", "$.c", 11, 12, notification, true, enabled, widgetIds)

    @Test
    fun templatesAreStoredWithEveryFieldAndSelectedByTheirFlags() {
        io {
            dao.saveTemplates(listOf(template("notifying", true, true, ""),
                template("widget", false, true, "5|7"), template("silent", true, false, "")))
        }
        val all = io { dao.allTemplates }
        // allTemplates returns them in the order saveTemplates received them.
        assertEquals(listOf("notifying", "widget", "silent"), all.map { it.name })
        val widget = all[1]
        // Compares the read-back entity with a freshly built one that carries the assigned id.
        assertEquals(template("widget", false, true, "5|7").apply { id = widget.id }, io { dao.getTemplate(widget.id!!) })
        // "notifying" is enabled with notification on, so it is the only notifying template.
        // "widget" is disabled, but its ids "5|7" put it in widgetTemplates. "silent" has
        // notification off and is in neither list.
        assertEquals(listOf("notifying"), io { dao.notifyingTemplates }.map { it.name })
        assertEquals(listOf("widget"), io { dao.widgetTemplates }.map { it.name })

        widget.name = "renamed"
        // Saving a template that already has an id updates it in place, so the count stays at 3.
        io { repository.saveTemplate(widget) }
        assertEquals(3, io { dao.allTemplates }.size)
        assertEquals("renamed", io { dao.getTemplate(widget.id!!) }!!.name)

        // Removing by id deletes only that row; the other two keep their order.
        io { runBlocking { RemoveTemplateTask(repository, widget.id!!).run() } }
        assertNull(io { dao.getTemplate(widget.id!!) })
        assertEquals(listOf("notifying", "silent"), io { dao.allTemplates }.map { it.name })
    }

    @Test
    fun resultAndHistoryAreReadBackAndDeleted() {
        // No result exists for id 3 before anything is stored.
        assertNull(io { repository.getResult(3) })
        io { repository.storeResult(ParseResultEntity(3, "first")) }
        // The pause keeps the two history timestamps apart, so the newest-first order checked
        // below is well defined.
        Thread.sleep(5)
        io { repository.storeResult(ParseResultEntity(3, "second")) }
        io { repository.storeResult(ParseResultEntity(3, "   ")) }
        assertEquals(ParseResultEntity(3, "   "), io { repository.getResult(3) })

        val history = dao.getHistoryLiveData(3)
        history.observeForever { }
        TestDatabase.waitFor { history.value != null }
        // The result keeps only the latest value, even a blank one. History holds "second" then
        // "first" and no entry for "   ", so a blank result reaches the result table without
        // adding history.
        assertEquals(listOf("second", "first"), history.value!!.map { it.result })
        assertEquals(setOf(3), history.value!!.map { it.templateId }.toSet())

        // After removal, getResult gives null again.
        io { runBlocking { RemoveResultTask(repository, 3).run() } }
        assertNull(io { repository.getResult(3) })
    }

    @Test
    fun templateListLiveDataFollowsTheTable() {
        val templates = repository.observeTemplates()
        // Before any observer is attached, the value is already set, in the LOADING state.
        assertEquals(Resource.ResourceState.LOADING, templates.value!!.state)
        templates.observeForever { }
        // The first data emitted is the empty table left by setup; after that, an insert must
        // appear without a new query.
        TestDatabase.waitFor { templates.value?.data?.isEmpty() == true }
        io { dao.insertTemplate(template("new", true, true, "")) }
        TestDatabase.waitFor { templates.value?.data?.map { it.name } == listOf("new") }
    }
}
