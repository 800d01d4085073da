package ru.ixsalix.quantool.activities.main

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import ru.ixsalix.quantool.interfaces.Refreshable
import ru.ixsalix.quantool.data.Repository
import ru.ixsalix.quantool.data.Resource
import ru.ixsalix.quantool.database.TemplateEntity

class MainViewModel : ViewModel(), Refreshable {

    lateinit var templatesListLiveData : LiveData<Resource<List<TemplateEntity>>>

    /**
     * LiveData requires setValue on the main thread, so refresh must be called from there.
     */
    override fun refresh() { done.value = true  }
    private val done = MutableLiveData<Boolean>()

    /**
     * Gives out done as read-only, so only refresh can change it.
     */
    fun getDone(): LiveData<Boolean> { return done }


    fun loadTemplates(context: Context) {
        // Must run before templatesListLiveData is read.
        templatesListLiveData = Repository.getInstance(context)?.getTemplates()!!
    }


}
