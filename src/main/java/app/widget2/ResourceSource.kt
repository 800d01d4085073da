package app.widget2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

abstract class ResourceSource<Type> {
    private val result = MediatorLiveData<Resource<Type>>()

    init {
        // Starts as loading with no data; each emission from the source replaces it with success.
        result.value = Resource.loading(null)
        result.addSource(loadSource()) { v -> result.value = Resource.success(v) }
    }

    fun getResult(): LiveData<Resource<Type>> {
        return result
    }

    protected abstract fun loadSource(): LiveData<Type>
}
