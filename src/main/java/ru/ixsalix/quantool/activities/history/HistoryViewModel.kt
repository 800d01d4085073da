/*
 * Backs the history screen by binding one template's results from TemplateResultsSource and
 * exporting the rows it currently holds to a CSV file. The outcome of each export is reported
 * through a separate status LiveData that goes from loading to success or error. Both the export
 * and the file name depend on state that loadHistory sets, so loadHistory has to be called first.
 */
package ru.ixsalix.quantool.activities.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.content.Context
import android.os.Environment
import app.entity.HistoryEntity
import app.widget2.DatabaseRepository
import app.widget2.Resource
import app.widget2.TemplateResultsSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryViewModel : ViewModel() {

    private lateinit var historyListLiveData: LiveData<Resource<List<HistoryEntity>>>

    private val status = MutableLiveData<Resource<Boolean>>()

    private var templateId = -1

    fun loadHistory(context: Context, listId: Int) {
        // Must run before saveToCsv, because historyListLiveData is lateinit and reading it
        // earlier throws.
        templateId = listId
        historyListLiveData = TemplateResultsSource(DatabaseRepository.getInstance(context)!!, listId).getResult()
    }

    fun getHistoryListLiveData(): LiveData<Resource<List<HistoryEntity>>> = historyListLiveData

    fun getSaveResultLiveData(): LiveData<Resource<Boolean>> = status

    fun saveToCsv() {
        // The list shown on screen (newest first) is written to <external storage>/history_<id>.csv,
        // one time,"result" line per row. No data yet and an empty list both end in error.
        val history = historyListLiveData.value?.data
        // Set directly so observers see loading at once; the worker uses postValue because it runs
        // off the main thread.
        status.value = Resource.loading(false)

        CoroutineScope(Dispatchers.IO).launch {
            if (history != null && history.isNotEmpty()) {
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    File(Environment.getExternalStorageDirectory(), "history_$templateId.csv").writeText(
                        history.joinToString("") { "${format.format(Date(it.timestamp))},\"${it.result.replace("\"", "\"\"")}\"\n" })
                    status.postValue(Resource.success(true))
                } catch (e: Exception) {
                    status.postValue(Resource.error(false, e.toString()))
                }
            } else {
                // The empty message tells the no-data case apart from a thrown exception, which
                // carries e.toString().
                status.postValue(Resource.error(false, ""))
            }
        }
    }
}
