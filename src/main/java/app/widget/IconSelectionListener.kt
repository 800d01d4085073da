package app.widget

/**
 * Told which icon (its HTML-encoded code) and icon type (0 regular, 1 brands) the user chose.
 */
interface IconSelectionListener {
    fun onIconSelected(icon: String, iconType: Int)
}
