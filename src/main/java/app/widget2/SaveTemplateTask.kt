/*
 * Writes one template through the DAO's insertTemplate from a suspend call, discarding its return
 * value.
 */
package app.widget2

import app.entity.TemplateEntity

class SaveTemplateTask(private val repository: DatabaseRepository, private val template: TemplateEntity) {
    suspend fun run() {
        val dao = repository.database!!.getParserDao()
        dao.insertTemplate(template)
    }
}
