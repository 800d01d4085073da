package app.picker

/**
 * Receives the path of the element tapped in PickerWebView.
 */
interface PathCallback {
    fun deliverPath(path: String)
}
