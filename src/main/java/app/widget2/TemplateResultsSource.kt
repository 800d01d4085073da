/*
 * Feeds one template's live history list from the DAO into ResourceSource, which reports loading
 * and then success per emission.
 */
package app.widget2

import androidx.lifecycle.LiveData
import app.entity.HistoryEntity

class TemplateResultsSource(private val repository: DatabaseRepository, private val templateId: Int) : ResourceSource<List<HistoryEntity>>() {
    override fun loadSource(): LiveData<List<HistoryEntity>> {
        val dao = repository.database!!.getParserDao()
        return dao.getHistoryLiveData(templateId)
    }
}
