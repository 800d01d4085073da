/*
 * Fetches a web page for a template and reduces it to one text result held in a LiveData. Kind 0
 * selects elements with a CSS query through Jsoup, kind 1 collects regex matches, and kind 2 only
 * checks whether the server answers. The two extraction paths share the same steps: substitute the
 * variable into the url, fetch the desktop or mobile body, trim to the limit, optionally sort,
 * then join with newlines. Work runs in doAsync, and any exception goes to its handler, which
 * posts a fixed result.
 */
package ru.ixsalix.quantool.activities.parseresult

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.data.Resource
import ru.ixsalix.quantool.network.NetFactory
import ru.ixsalix.quantool.database.TemplateEntity
import java.util.regex.Pattern

class ParseResultViewModel : ViewModel() {

    private val result = MutableLiveData<Resource<String>>()
    fun getResult(): MutableLiveData<Resource<String>> { return result }


    fun parse(context: Context, templateEntity : TemplateEntity) {
        // After the first call the result is no longer null, so repeated calls keep the existing
        // result instead of fetching again.
        if (result.value == null) {
            result.value = Resource.loading(null)
            // Any other kind leaves the result stuck at loading, because no branch replaces it.
            when (templateEntity.kind) {
                0 -> parseWithCss(context, templateEntity)
                1 -> parseWithRegex(context, templateEntity)
                2 -> checkServer(context, templateEntity)
                else -> {}
            }
        }
    }

    private fun parseWithCss(context: Context, templateEntity : TemplateEntity) {
        // A failed request or parse posts an error instead of leaving the result at loading
        doAsync({ result.postValue(Resource.error(context.getString(R.string.error), context.getString(R.string.page_not_available))) }) {
            // "[[var]]" in the template url is substituted with the template variable
            val finalUri : String = templateEntity.url.replace("[[var]]", templateEntity.variable)
            // A platform value of 1 requests the desktop body, and every other value requests the
            // mobile one.
            val response = if (templateEntity.platform == 1) NetFactory.service.bodyDesktop(finalUri).execute()
            else NetFactory.service.bodyMobile(finalUri).execute()
            if (response.isSuccessful) {
                val document = Jsoup.parse(response.body())
                // eachText leaves out elements that have no text, so the list can be shorter than
                // the number of matched elements.
                var elements = document.select(templateEntity.cssInput).eachText()

                var string : String = ""
                // keep only `limit` items, taken from the end or from the start
                if (elements.size > templateEntity.limit) elements = (if (templateEntity.fromEnd) elements.drop(elements.size - templateEntity.limit)
                else elements.dropLast(elements.size - templateEntity.limit)).toMutableList()


                // Sorting runs after trimming, so it only orders the kept items and has no say in
                // which items are kept.
                if (templateEntity.sort) elements.sort()

                // An empty list gives the empty range 0..-1, so the result is an empty string.
                for (i in 0..(elements.size - 1)) {
                    string += (if (i > 0) "\n" else "") +  elements[i]
                }

                uiThread { result.value = Resource.success(string) }
            } else uiThread { result.value = Resource.error(context.getString(R.string.error), context.getString(R.string.page_not_available)) }

        }
    }

    private fun parseWithRegex(context: Context, templateEntity: TemplateEntity) {
        doAsync({ result.postValue(Resource.error(context.getString(R.string.error), context.getString(R.string.page_not_available))) }) {
            val finalUri : String = templateEntity.url.replace("[[var]]", templateEntity.variable)
            val response = if (templateEntity.platform == 1) NetFactory.service.bodyDesktop(finalUri).execute()
            else NetFactory.service.bodyMobile(finalUri).execute()
            if (response.isSuccessful) {
                // The pattern is compiled on the worker, so an invalid regexInput throws there and
                // ends in the page_not_available error.
                val pattern : Pattern = Pattern.compile(templateEntity.regexInput)
                val matcher = pattern.matcher(response.body())
                var string : String = ""
                var elements : MutableList<String> = mutableListOf()

                while (matcher.find()) {
                    // a blank output template keeps the whole match
                    val group = if (templateEntity.regexOutput.isBlank()) matcher.group() else matcher.group().replace((pattern.toRegex()), templateEntity.regexOutput)
                    elements.add(group)
                }


                // With 5 matches and a limit of 3, fromEnd drops the first 2 and keeps the last
                // three, while dropLast keeps the first three. A limit of 0 empties the list.
                if (elements.size > templateEntity.limit) elements = (if (templateEntity.fromEnd) elements.drop(elements.size - templateEntity.limit)
                else elements.dropLast(elements.size - templateEntity.limit)).toMutableList()


                if (templateEntity.sort) elements.sort()

                for (i in 0..(elements.size - 1)) {
                    string += (if (i > 0) "\n" else "") +  elements[i]
                }
                uiThread { result.value = Resource.success(string) }
            } else uiThread { result.value = Resource.error(context.getString(R.string.error), context.getString(R.string.page_not_available)) }

        }
    }

    private fun checkServer(context: Context, templateEntity: TemplateEntity) {
        // An unreachable host or a timeout reports the server as not available
        doAsync({ result.postValue(Resource.success(context.getString(R.string.server_not_available))) }) {
            val finalUri : String = templateEntity.url.replace("[[var]]", templateEntity.variable)
            // Unlike the other paths, this builds a service from the template's baseUrl and passes
            // timeout as both of the last two arguments.
            val response = if (templateEntity.platform == 1) NetFactory.getService(templateEntity.baseUrl, templateEntity.timeout, templateEntity.timeout).bodyDesktop(finalUri).execute()
            else NetFactory.getService(templateEntity.baseUrl, templateEntity.timeout, templateEntity.timeout).bodyMobile(finalUri).execute()
            // Every outcome, including the exception handler's, is posted as success with a
            // message, so this path never produces an error state. A reply outside 2xx appends its
            // status code, for example " (404)".
            uiThread {  if (response.isSuccessful) result.value = Resource.success(context.getString(R.string.server_available))
                        else result.value = Resource.success(context.getString(R.string.server_not_available) + " (" + response.code() + ")") }
        }
    }

}
