/*
 * Passes a whole list of templates to the DAO's saveTemplates in a single suspend call.
 */
package app.widget2

import app.entity.TemplateEntity

class SaveTemplatesTask(private val repository: DatabaseRepository, private val templates: List<TemplateEntity>) {
    suspend fun run() {
        val dao = repository.database!!.getParserDao()
        dao.saveTemplates(templates)
    }
}
