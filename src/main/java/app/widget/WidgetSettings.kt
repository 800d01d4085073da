/*
 * Holds per-widget display settings; templateId -1 marks a widget with no template bound.
 */
package app.widget

data class WidgetSettings(

    // ID шаблона, привязанного к виджету
    var templateId: Int = -1,
    var iconColor: String = "#000000",
    var iconType: Int = 0,
    var icon: String = "",
    var widgetName: String = "",
    var contentTextSize: Int = 16,
    var contentText: String = "empty"

)
