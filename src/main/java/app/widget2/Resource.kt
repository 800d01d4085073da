/*
 * Pairs a value with a load state and an optional message; the private constructor means instances
 * come only from error, success and loading, and only error sets a message.
 */
package app.widget2

class Resource<T> private constructor(val state: ResourceState, val data: T?, val message: String?) {
    enum class ResourceState {
        SUCCESS,
        LOADING,
        ERROR
    }

    companion object {
        fun <T> error(data: T?, error: String): Resource<T> {
            return Resource(ResourceState.ERROR, data, error)
        }

        fun <T> success(data: T?): Resource<T> {
            return Resource(ResourceState.SUCCESS, data, null)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(ResourceState.LOADING, data, null)
        }
    }
}
