package app.picker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

import retrofit2.Response

import ru.ixsalix.quantool.R
import app.widget2.Resource
import app.entity.TemplateEntity
import app.network.ApiClient

class SelectorViewModel: ViewModel() {

    private val pageLiveData = MutableLiveData<Resource<String>>()

    fun loadHtmlBody(context: Context, templateEntity: TemplateEntity) {
        // Only the first call starts a fetch. Later calls, such as after a configuration change,
        // reuse whatever was already posted, including a failure.
        if (pageLiveData.value == null) {
            pageLiveData.value = Resource.loading(null)
            fetchPage(context, templateEntity)
        }
    }

    private fun fetchPage(context: Context, templateEntity: TemplateEntity) {
        // execute() blocks, so the request runs off the main thread and the result is posted back
        // on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            // substitute the template's parameter into its address
            val finalUri = templateEntity.uri.replace("[[var]]", templateEntity.uriCustomParameter)
            val response: Response<String>?
            // User agent 1 selects the desktop request. Every other value uses the mobile one.
            // A page that cannot be reached (null) fails like an unsuccessful one.
            if (templateEntity.userAgent == 1) {
                response = runCatching { ApiClient.createService().bodyDesktop(finalUri).execute() }.getOrNull()
            } else {
                response = runCatching { ApiClient.createService().bodyMobile(finalUri).execute() }.getOrNull()
            }
            if (response?.isSuccessful == true) {
                val document = Jsoup.parse(response.body()!!)
                document.body().select("script").remove()
                document.body().select("style").remove()
                withContext(Dispatchers.Main) {
                    pageLiveData.value = Resource.success(document.body().html())
                }
            } else {
                withContext(Dispatchers.Main) {
                    pageLiveData.value = Resource.error(context.getString(R.string.error), context.getString(R.string.page_not_available))
                }
            }
        }
    }

    val result: MutableLiveData<Resource<String>> get() = pageLiveData

}
