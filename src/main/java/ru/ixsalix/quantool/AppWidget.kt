/*
 * Home-screen widget provider that draws each widget from its saved preferences and keeps those
 * preferences and the templates' widget ID lists in step with the widget lifecycle. Every redraw
 * goes through updateWidget, reached from onUpdate and from a custom broadcast that
 * sendForceUpdate posts to this same class. Deletion runs a database task and wipes the widget's
 * preferences, while restore moves preferences from old IDs to new ones and rewrites each
 * template's ID list before forcing a redraw.
 */
package ru.ixsalix.quantool

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.Analytics
import app.entity.TemplateEntity
import app.widget2.DatabaseRepository
import app.widget2.RemoveTemplateWidgetTask
import app.widget2.WidgetPrefs
import app.util.iconBitmap
import app.util.parseIconColor
import app.util.toIdSet
import android.text.Html
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ixsalix.quantool.activities.widgetconfig.AppWidgetConfigureActivity

class AppWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds) {
            // The settings are read before they are cleared at the end of the loop, because the
            // database task needs the widget's templateId; without a repository instance the
            // database step is skipped but clearing still happens.
            val widgetPrefs = WidgetPrefs.loadWidgetSettings(context, widgetId)

            DatabaseRepository.getInstance(context)?.let { db ->
                CoroutineScope(Dispatchers.IO).launch {
                    // The task runs on a detached IO scope, so onDeleted returns without waiting
                    // for it.
                    RemoveTemplateWidgetTask(
                        db,
                        widgetPrefs.templateId,
                        widgetId
                    ).run()
                }
            }

            WidgetPrefs.clearWidgetSettings(context, widgetId)
        }
    }

    override fun onEnabled(context: Context) {
        Analytics.onWidgetsEnabled(context)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Let the provider dispatch the standard widget broadcasts
        if (context != null && intent != null) super.onReceive(context, intent)
        // Only the custom action posted by sendForceUpdate is handled here; a missing ID extra
        // becomes an empty array and nothing is redrawn.
        if (context != null && intent != null && intent.action == "ru.example.everythingparser.ACTION_FORCE_WIDGET_UPDATE") {
            val widgetIds = intent.getIntArrayExtra("arg_extra_widget_ids") ?: intArrayOf()
            for (widgetId in widgetIds) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                updateWidget(
                    context,
                    appWidgetManager,
                    widgetId
                )
            }
        }
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        // The two arrays are parallel: the widget at oldWidgetIds[i] now lives at newWidgetIds[i],
        // so its preferences are copied across before the old entry is cleared.
        for (i in oldWidgetIds.indices) {
            val oldId = oldWidgetIds[i]
            // Fetch the previous widget preferences
            val widgetPrefs = WidgetPrefs.loadWidgetSettings(context, oldId)
            // Save the settings to the new widget IDs
            WidgetPrefs.saveWidgetSettings(context, newWidgetIds[i], widgetPrefs)
            WidgetPrefs.saveContentText(context, newWidgetIds[i], widgetPrefs.contentText)
            // Clean up the old preferences
            WidgetPrefs.clearWidgetSettings(context, oldId)
        }

        // Template rows are rewritten off the main thread, after the preferences have already been
        // moved synchronously.
        CoroutineScope(Dispatchers.IO).launch {
            var templates: List<TemplateEntity>? = null
            DatabaseRepository.getInstance(context)?.let {
                templates = it.database!!.getParserDao().allTemplates
            }

            templates?.let { templates ->
                for (template in templates) {
                    if (template.widgetIds.isNotEmpty()) {
                        // Example: stored IDs {5, 9} with old [5, 7] and new [12, 14] give {12};
                        // only IDs found in oldWidgetIds are carried into the new set.
                        val allWidgetIds = template.widgetIds.toIdSet()
                        val updatedWidgetIds = mutableSetOf<Int>()

                        for (i in oldWidgetIds.indices) {
                            if (allWidgetIds.contains(oldWidgetIds[i])) {
                                updatedWidgetIds.add(newWidgetIds[i])
                            }
                        }

                        template.widgetIds = updatedWidgetIds.joinToString("|")
                        DatabaseRepository.getInstance(context)?.saveTemplate(template)
                        // The broadcast and analytics call run on the main thread once for each
                        // template that had widget IDs, even if its new set is empty.
                        withContext(Dispatchers.Main) {
                            sendForceUpdate(context, updatedWidgetIds.toIntArray())
                            Analytics.onWidgetsRestored(context)
                        }
                    }
                }
            }
        }
    }

    override fun onDisabled(context: Context) {
        Analytics.onWidgetsDisabled(context)
    }

    /**
     * Widget updater. Allows updating all instances or specific instances of the widget.
     */
    companion object updater {

        /**
         * Builds the whole view from stored preferences alone and replaces the widget's current
         * views with it; no content is fetched here.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val widgetSettings = WidgetPrefs.loadWidgetSettings(context, appWidgetId)

            // The stored icon text is decoded from HTML into plain characters and drawn into a
            // bitmap using the stored colour and typeface.
            val icon: Bitmap = iconBitmap(
                context,
                Html.fromHtml(widgetSettings.icon).toString(),
                parseIconColor(widgetSettings.iconColor),
                24f,
                WidgetPrefs.getTypeface(context, widgetSettings.iconType)
            )

            val views = RemoteViews(context.packageName, R.layout.app_widget)
            views.setTextViewText(R.id.titleTextView, widgetSettings.widgetName)
            // The title row is removed from the layout when the name is blank, instead of leaving
            // an empty line.
            views.setViewVisibility(
                R.id.titleTextView,
                if (widgetSettings.widgetName.isBlank()) View.GONE else View.VISIBLE
            )
            views.setImageViewBitmap(R.id.iconImageView, icon)
            views.setTextViewText(R.id.contentTextView, widgetSettings.contentText)
            views.setTextViewTextSize(
                R.id.contentTextView,
                TypedValue.COMPLEX_UNIT_SP,
                widgetSettings.contentTextSize.toFloat()
            )

            val configIntent = Intent(context, AppWidgetConfigureActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            // Using the widget ID as request code gives each widget its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras, so a tap opens the configuration screen
            // for that widget.
            views.setOnClickPendingIntent(
                R.id.widgetContainer,
                PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Sends an explicit broadcast to this provider; its action and extra key must match the
         * ones onReceive checks.
         */
        fun sendForceUpdate(context: Context, ids: IntArray) {
            val intent = Intent(context, AppWidget::class.java).apply {
                action = "ru.example.everythingparser.ACTION_FORCE_WIDGET_UPDATE"
                putExtra("arg_extra_widget_ids", ids)
            }
            context.sendBroadcast(intent)
        }
    }
}
