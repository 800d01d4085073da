/*
 * Exposes the template list observed through DatabaseRepository, plus a done flag that refresh
 * sets to true with setValue, so refresh must run on the main thread.
 */
package ru.ixsalix.quantool.activities.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.content.Context
import ru.ixsalix.quantool.interfaces.Refreshable
import app.widget2.DatabaseRepository
import app.widget2.Resource
import app.entity.TemplateEntity

class MainViewModel : ViewModel(), Refreshable {

    lateinit var templatesListLiveData : LiveData<Resource<List<TemplateEntity>>>

    override fun refresh() { done.value = true  }
    private val done = MutableLiveData<Boolean>()

    fun getDone(): LiveData<Boolean> { return done }


    fun loadTemplates(context: Context) {
        // The !! throws here if getInstance or observeTemplates yields null.
        templatesListLiveData = DatabaseRepository.getInstance(context)?.observeTemplates()!!
    }


}
