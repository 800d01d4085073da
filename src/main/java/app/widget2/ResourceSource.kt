package app.widget2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

abstract class ResourceSource<Type> {
    private val result = MediatorLiveData<Resource<Type>>()

    // Runs on the first getResult(), not in init: a subclass's constructor fields are not set yet
    // while this class's init runs.
    private val started by lazy {
        // Starts as loading with no data; each emission from the source replaces it with success.
        result.value = Resource.loading(null)
        result.addSource(loadSource()) { v -> result.value = Resource.success(v) }
    }

    fun getResult(): LiveData<Resource<Type>> {
        started
        return result
    }

    protected abstract fun loadSource(): LiveData<Type>
}
