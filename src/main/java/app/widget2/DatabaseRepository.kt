/*
 * Wraps the parser database's DAO for templates, parse results and their history. Most methods
 * block the calling thread; saveResult moves the same work onto an IO coroutine, and
 * observeTemplates wraps the DAO's live template list in a Resource. Each method dereferences
 * database with !!, so it must be non-null before any call.
 */
package app.widget2

import android.content.Context
import androidx.lifecycle.LiveData
import app.entity.HistoryEntity
import app.entity.ParseResultEntity
import app.entity.TemplateEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.ixsalix.quantool.database.ParserDatabase

class DatabaseRepository private constructor(context: Context) {
    val database: ParserDatabase? = ParserDatabase.getDatabase(context)

    fun getTemplates(): List<TemplateEntity> {
        val dao = database!!.getParserDao()
        return dao.getNotifyingTemplates()
    }

    fun observeTemplates(): LiveData<Resource<List<TemplateEntity>>> {
        return object : ResourceSource<List<TemplateEntity>>() {
            override fun loadSource(): LiveData<List<TemplateEntity>> {
                val dao = database!!.getParserDao()
                return dao.getTemplatesLiveData()
            }
        }.getResult()
    }

    fun saveTemplate(templateEntity: TemplateEntity) {
        val dao = database!!.getParserDao()
        // The id returned by the insert is written back into the passed entity, so the caller's
        // object carries its row id after the call.
        templateEntity.id = dao.insertTemplate(templateEntity).toInt()
    }

    fun getTemplate(id: Int): TemplateEntity? {
        val dao = database!!.getParserDao()
        return dao.getTemplate(id)
    }

    fun saveResult(resultEntity: ParseResultEntity) {
        // Fire-and-forget: the inserts run on an IO-dispatched coroutine and this method returns
        // before they finish; storeResult does the same work synchronously.
        CoroutineScope(Dispatchers.IO).launch {
            val dao = database!!.getParserDao()
            dao.insertResult(resultEntity)
            // A history row is added only when the result has an id and non-blank text, stamped
            // with the current time in milliseconds.
            if (resultEntity.id != null && !resultEntity.result.isBlank()) {
                dao.insertHistory(HistoryEntity(null, resultEntity.id!!, System.currentTimeMillis(), resultEntity.result))
            }
        }
    }

    fun storeResult(resultEntity: ParseResultEntity) {
        val dao = database!!.getParserDao()
        dao.insertResult(resultEntity)
        if (resultEntity.id != null && !resultEntity.result.isBlank()) {
            dao.insertHistory(HistoryEntity(null, resultEntity.id!!, System.currentTimeMillis(), resultEntity.result))
        }
    }

    fun getResult(id: Int): ParseResultEntity? {
        val dao = database!!.getParserDao()
        return dao.getResult(id)
    }

    companion object {
        var instance: DatabaseRepository? = null

        /**
         * The first call's context builds the repository; later calls return the cached instance
         * and ignore their context.
         */
        fun getInstance(context: Context): DatabaseRepository? {
            synchronized(this) {
                if(instance == null) {
                    synchronized(DatabaseRepository::class) {
                        instance = DatabaseRepository(context)
                    }
                }
                return instance
            }
        }
    }
}
