/*
 * Deletes one parse result by id through the DAO, as a suspend call.
 */
package app.widget2

class RemoveResultTask(private val repository: DatabaseRepository, private val resultId: Int) {
    suspend fun run() {
        val dao = repository.database!!.getParserDao()
        dao.removeResult(resultId);
    }
}
