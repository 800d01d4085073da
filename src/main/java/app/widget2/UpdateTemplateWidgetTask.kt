/*
 * Moves a widget between templates: it first drops the widget id from the old template's
 * widgetIds, then adds it to the new one's, writing each back.
 */
package app.widget2

import app.util.toIdSet

class UpdateTemplateWidgetTask(private val repository: DatabaseRepository, private val newTemplateId: Int, private val oldTemplateId: Int, private val widgetId: Int) {
    suspend fun run() {
        // The old template is skipped when it equals the new one or is -1, so old 5 and new 5 only
        // re-add the widget to template 5.
        if(newTemplateId != oldTemplateId && oldTemplateId != -1) {
            val dao = repository.database!!.getParserDao()
            val template = dao.getTemplate(oldTemplateId)
            if (template != null) {
                val newIds = template.widgetIds.toIdSet()
                newIds.remove(widgetId)
                template.widgetIds = newIds.joinToString("|")
                dao.insertTemplate(template)
            }
        }

        val dao = repository.database!!.getParserDao()
        val template = dao.getTemplate(newTemplateId)
        if(template != null) {
            val newIds = template.widgetIds.toIdSet()
            newIds.add(widgetId)
            template.widgetIds = newIds.joinToString("|")
            dao.insertTemplate(template)
        }
    }
}
