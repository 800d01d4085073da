/*
 * Deletes one template by id through the DAO, as a suspend call.
 */
package app.widget2

class RemoveTemplateTask(private val repository: DatabaseRepository, private val templateId: Int) {
    suspend fun run() {
        val dao = repository.database!!.getParserDao()
        dao.removeTemplate(templateId);
    }
}
