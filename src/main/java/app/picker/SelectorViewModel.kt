package ru.ixsalix.quantool.activities.picker

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup

import retrofit2.Response

import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.data.Resource
import ru.ixsalix.quantool.database.TemplateEntity
import ru.ixsalix.quantool.network.NetFactory

class SelectorViewModel: ViewModel() {

    private val pageLiveData = MutableLiveData<Resource<String>>()

    fun loadTemplatePages(context: Context, templateEntity: TemplateEntity) {
        // Only the first call starts a fetch. Later calls, such as after a configuration change,
        // reuse whatever was already posted, including a failure.
        if (pageLiveData.value == null) {
            pageLiveData.value = Resource.loading(null)
            fetchPage(context, templateEntity)
        }
    }

    private fun fetchPage(context: Context, templateEntity: TemplateEntity) {
        // execute() blocks, so the request runs off the main thread and the result is posted back
        // through uiThread.
        doAsync {
            // substitute the template's prefix into its address
            val finalUri = templateEntity.address.replace("[[var]]", templateEntity.prefix)
            val response: Response<String>
            // Encoding 1 selects the desktop request. Every other value uses the mobile one.
            if (templateEntity.encoding == 1) {
                response = NetFactory.service.bodyDesktop(finalUri).execute()
            } else {
                response = NetFactory.service.bodyMobile(finalUri).execute()
            }
            if (response.isSuccessful) {
                val document = Jsoup.parse(response.body())
                document.b().f("script").d()
                document.b().f("style").d()
                uiThread {
                    pageLiveData.value = Resource.success(document.b().D())
                }
            } else {
                uiThread {
                    pageLiveData.value = Resource.failure(context.getString(R.string.error), context.getString(R.string.page_not_available))
                }
            }
        }
    }

    fun getPage(): MutableLiveData<Resource<String>> = pageLiveData

}
