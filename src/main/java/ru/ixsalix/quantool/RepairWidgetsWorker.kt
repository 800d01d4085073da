/*
 * Reconciles each stored template's pipe-separated list of widget ids with the widgets still
 * hosted for AppWidget. It then forces a redraw of all of them and moves scheduled alarms over to
 * work requests. Stale entries are dropped from each template, which is then saved, and the
 * settings of widgets that no longer exist are cleared.
 */
package ru.ixsalix.quantool

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.widget.WorkSetupHelper
import app.widget2.DatabaseRepository
import app.widget2.WidgetPrefs

class RepairWidgetsWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    override fun doWork(): Result {
        val widgetManager = AppWidgetManager.getInstance(applicationContext)
        val widgetIds = widgetManager.getAppWidgetIds(ComponentName(applicationContext, AppWidget::class.java))
        val repository = DatabaseRepository.getInstance(applicationContext)
        if (repository != null) {
            repository.database!!.getParserDao().widgetTemplates.forEach { template ->
                var oldWidgetsIds = template.widgetIds.split("|").toMutableList()
                val requiredRemove = mutableListOf<String>()
                // Drop ids of widgets that no longer exist or are bound to another template
                oldWidgetsIds.forEach {
                    // A non-numeric entry, such as the single empty string that splitting an empty
                    // list yields, is looked up as id -1.
                    val currentWidgetId  = it.toIntOrNull() ?: -1
                    val boundElsewhere = WidgetPrefs.loadWidgetSettings(applicationContext, currentWidgetId).templateId != template.id
                    val widgetIsAvailable = widgetIds.indexOfFirst { it == currentWidgetId } >= 0
                    if (!boundElsewhere && widgetIsAvailable) return@forEach
                    requiredRemove.add(it)
                    // A live widget bound to another template keeps its settings
                    if (!widgetIsAvailable) WidgetPrefs.clearWidgetSettings(applicationContext, currentWidgetId)
                }
                // removeAll drops every copy of a removed entry, so duplicate ids vanish together.
                oldWidgetsIds = oldWidgetsIds.apply { removeAll(requiredRemove) }
                template.widgetIds = oldWidgetsIds.joinToString("|")
                DatabaseRepository.getInstance(applicationContext)?.saveTemplate(template)
            }
        }
        // Runs even when no repository is available, so widgets still redraw without the cleanup.
        AppWidget.updater.sendForceUpdate(applicationContext, widgetIds)
        WorkSetupHelper.convertAlarmsToWorks(applicationContext)
        return Result.success()
    }
}
