/*
 * Detaches a widget from a template: loads it, drops the widget id from its '|'-joined widgetIds
 * and writes it back; an unknown template id does nothing.
 */
package app.widget2

import app.util.toIdSet

class RemoveTemplateWidgetTask(private val repository: DatabaseRepository, private val templateId: Int, private val widgetId: Int) {
    suspend fun run() {
        val dao = repository.database!!.getParserDao()
        val template = dao.getTemplate(templateId)
        if(template != null) {
            val newIds = template.widgetIds.toIdSet()
            newIds.remove(widgetId)
            template.widgetIds = newIds.joinToString("|")
            dao.insertTemplate(template)
        }
    }
}
