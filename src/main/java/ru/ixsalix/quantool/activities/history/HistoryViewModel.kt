package ru.ixsalix.quantool.activities.history

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import ru.ixsalix.quantool.isNotEmpty
import ru.ixsalix.quantool.data.Repository
import ru.ixsalix.quantool.data.Resource
import ru.ixsalix.quantool.database.HistoryEntry

class HistoryViewModel : ViewModel() {

    lateinit var historyListLiveData: LiveData<Resource<List<HistoryEntry>>>

    val status = MutableLiveData<Resource<Boolean>>()

    fun loadHistory(context: Context, listId: Int) {
        // Must run before fetchHistory, because historyListLiveData is lateinit and reading it
        // earlier throws.
        historyListLiveData = Repository.getInstance(context)?.getHistory(listId)!!
    }

    fun fetchHistory() {

        doAsync {
            // The list is read on the background thread, and every status change is posted back
            // through uiThread. No data yet and an empty list both end in error.
            val Ids = historyListLiveData.value?.data
            if (Ids != null) {
                // Loading is posted first, then success or error follows.
                uiThread { status.value = Resource.loading(false) }
                if (isNotEmpty(Ids)) {
                   uiThread { status.value = Resource.success(true) }
                } else {
                    uiThread { status.value = Resource.error(false, "") }
                }

            } else {
                uiThread { status.value = Resource.error(false, "") }
            }

        }
    }
}
