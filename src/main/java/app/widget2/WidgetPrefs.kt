/*
 * Keeps each widget's settings in one private SharedPreferences file, with one key per field named
 * "<widgetId>_<field>". Loading falls back to the defaults of a fresh WidgetSettings for any
 * missing key. Saving writes all seven fields, saveContentText updates only the shown text, and
 * clearing removes every key of that widget.
 */
package app.widget2

import android.content.Context
import android.graphics.Typeface
import app.widget.WidgetSettings

/**
 * Per-widget settings, kept in shared preferences under keys prefixed with the widget id.
 */
object WidgetPrefs {
    private const val PREFS_NAME = "widget_prefs"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun loadWidgetSettings(context: Context, widgetId: Int): WidgetSettings {
        val prefs = prefs(context)
        // The defaults supply each missing key's value, so a widget that was never saved, or was
        // cleared, loads equal to WidgetSettings().
        val defaults = WidgetSettings()
        return WidgetSettings(
            templateId = prefs.getInt("${widgetId}_template_id", defaults.templateId),
            iconColor = prefs.getString("${widgetId}_icon_color", defaults.iconColor)!!,
            iconType = prefs.getInt("${widgetId}_icon_type", defaults.iconType),
            icon = prefs.getString("${widgetId}_icon", defaults.icon)!!,
            widgetName = prefs.getString("${widgetId}_widget_name", defaults.widgetName)!!,
            contentTextSize = prefs.getInt("${widgetId}_content_text_size", defaults.contentTextSize),
            contentText = prefs.getString("${widgetId}_content_text", defaults.contentText)!!
        )
    }

    fun saveWidgetSettings(context: Context, widgetId: Int, settings: WidgetSettings) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load in the same process right after sees the new values.
        prefs(context).edit()
            .putInt("${widgetId}_template_id", settings.templateId)
            .putString("${widgetId}_icon_color", settings.iconColor)
            .putInt("${widgetId}_icon_type", settings.iconType)
            .putString("${widgetId}_icon", settings.icon)
            .putString("${widgetId}_widget_name", settings.widgetName)
            .putInt("${widgetId}_content_text_size", settings.contentTextSize)
            .putString("${widgetId}_content_text", settings.contentText)
            .apply()
    }

    fun saveContentText(context: Context, widgetId: Int, text: String) {
        prefs(context).edit().putString("${widgetId}_content_text", text).apply()
    }

    fun clearWidgetSettings(context: Context, widgetId: Int) {
        val editor = prefs(context).edit()
        // The underscore in the prefix keeps widget 3 from matching widget 30: "30_icon" does not
        // start with "3_". The keys come from a separate read, and the removals take effect on
        // apply.
        prefs(context).all.keys.filter { it.startsWith("${widgetId}_") }.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Icon type 1 draws with the brands font, any other with the regular one.
     */
    fun getTypeface(context: Context, iconType: Int): Typeface =
        Typeface.createFromAsset(context.assets, if (iconType == 1) "fa-brands-400.ttf" else "fa-regular-400.ttf")
}
