/*
 * Exposes the repository's template list as LiveData. loadTemplatesList must run before
 * templatesListLiveData is read, since the lateinit field throws until set.
 */
package ru.ixsalix.quantool.activities.widgetconfig

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import ru.ixsalix.quantool.data.Repository
import ru.ixsalix.quantool.data.Resource
import ru.ixsalix.quantool.database.TemplateEntity

class AppWidgetConfigureViewModel : ViewModel() {

    lateinit var templatesListLiveData: LiveData<Resource<List<TemplateEntity>>>

    fun loadTemplatesList(context: Context) {
        // The !! throws if Repository.get returns null or its templatesList is null.
        templatesListLiveData = Repository.get(context)?.templatesList!!
    }
}
