/*
 * Runs one scheduled check for the template whose id is in the work input. It downloads the
 * template's URL and either extracts a value with an extractor chosen by template type or records
 * the HTTP status code. The new value is compared with the previously stored result to decide
 * whether to notify and whether to rewrite and redraw the template's widgets. The latest value is
 * then stored, so the next run compares against it.
 */
package ru.ixsalix.quantool

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.entity.ParseResultEntity
import app.entity.TemplateEntity
import app.extractor.JsonPathExtractor
import app.extractor.RegexExtractor
import app.extractor.ResponseExtractor
import app.extractor.SelectorExtractor
import app.network.ApiClient
import app.widget2.DatabaseRepository
import app.widget2.WidgetPrefs
import app.util.toIdSet

class RequestWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    override fun doWork(): Result {
        val parserId = inputData.getInt("arg_template_id", -1)
        val template = DatabaseRepository.getInstance(applicationContext)?.getTemplate(parserId)
        // When no template is found, or its type is none of 0 to 3, nothing is fetched and the
        // work still reports success.
        if (template != null) {
            try {
                when (template.templateType) {
                    0 -> fetchWithParser(applicationContext, template, SelectorExtractor())
                    1 -> fetchWithParser(applicationContext, template, RegexExtractor())
                    2 -> fetchPage(applicationContext, template)
                    3 -> fetchWithParser(applicationContext, template, JsonPathExtractor())
                }
            } catch (ex: Exception) {
                // Any exception from the network call, extraction or storage ends the work as
                // failed.
                return Result.failure()
            }
        }
        return Result.success()
    }

    fun fetchWithParser(context: Context, template: TemplateEntity, extractor: ResponseExtractor) {
        // Each occurrence of the placeholder [[var]] is replaced by the template's custom
        // parameter. userAgent 1 picks the desktop request and any other value the mobile one, and
        // the call runs synchronously on the worker thread.
        val url = template.uri.replace("[[var]]", template.uriCustomParameter)
        val response = (if (template.userAgent == 1) ApiClient.createService().bodyDesktop(url) else ApiClient.createService().bodyMobile(url)).execute()
        // Read before anything is stored, so it holds the last run's value; a null id is looked up
        // as -1.
        val oldResult = DatabaseRepository.getInstance(context)?.getResult(template.id ?: -1)
        // An unsuccessful response leaves the stored result, notifications and widgets untouched.
        if (response.isSuccessful) {
            var newResult = extractor.extract(response, template)
            if (newResult.isEmpty()) {
                newResult = context.getString(R.string.empty)
            }
            // A disabled template still keeps its latest value but neither notifies nor updates
            // widgets.
            if (!template.enabled) {
                DatabaseRepository.getInstance(context)?.storeResult(ParseResultEntity(template.id, newResult))
                return
            }
            if (template.notification) {
                val notifyOnlyOnCond = template.notifyOnlyOnCondition
                if (notifyOnlyOnCond) {
                    var show = true
                    // Condition 0 with a value equal to compareWith keeps show true. Otherwise 1
                    // means greater, 2 means less and anything else suppresses the notification.
                    // Text that does not parse counts as 0.0: with condition 1 and compareWith
                    // "100", result "120" gives 120.0 > 100.0 and shows, while "n/a" gives 0.0 >
                    // 100.0 and does not.
                    if (template.condition != 0 || newResult != template.compareWith) {
                        val operator = template.condition
                        val valueOne = newResult.toDoubleOrNull() ?: 0.0
                        val valueTwo = template.compareWith.toDoubleOrNull() ?: 0.0
                        show = if (operator == 1) {
                            valueOne > valueTwo
                        } else if (operator == 2) {
                            valueOne < valueTwo
                        } else {
                            false
                        }
                    }
                    // Even a met condition notifies only when the value differs from the previous
                    // one.
                    if (show && (oldResult == null || oldResult.result != newResult)) {
                        showNotification(context, template.id ?: 0, template.name, newResult)
                    }
                } else if (oldResult == null || oldResult.result != newResult) {
                    showNotification(context, template.id ?: 0, template.name, newResult)
                }
            }
            val widgetIds = template.widgetIds.toIdSet()
            // Widget text is rewritten and redrawn only on change, while the result is stored
            // after every successful fetch.
            if (oldResult == null || oldResult.result != newResult) {
                for (widgetId in widgetIds) {
                    WidgetPrefs.saveContentText(context, widgetId, newResult)
                }
                AppWidget.updater.sendForceUpdate(context, widgetIds.toIntArray())
            }
            DatabaseRepository.getInstance(context)?.storeResult(ParseResultEntity(template.id, newResult))
        }
    }

    fun fetchPage(context: Context, template: TemplateEntity) {
        val url = template.uri.replace("[[var]]", template.uriCustomParameter)
        val response = (if (template.userAgent == 1) ApiClient.createServiceWithTimeouts(template.connectionTimeout, template.socketTimeout, template.socketTimeout).bodyDesktop(url) else ApiClient.createServiceWithTimeouts(template.connectionTimeout, template.socketTimeout, template.socketTimeout).bodyMobile(url)).execute()
        val oldResult = DatabaseRepository.getInstance(context)?.getResult(template.id ?: -1)
        val widgetIds = template.widgetIds.toIdSet()
        if (!template.enabled) {
            // For a page check the stored result is the status code as text, e.g. "404", and later
            // runs compare codes as strings.
            DatabaseRepository.getInstance(context)?.storeResult(ParseResultEntity(template.id, "${response.code()}"))
            return
        }
        if (template.notification) {
            // A first check notifies only on failure. Later checks notify when the code differs
            // from the stored one, with available-again text for a successful code and
            // not-available text otherwise. For example, stored "503" and a new 200 announces
            // available again (200), while stored "404" and a new 404 says nothing.
            if (oldResult == null && !response.isSuccessful) {
                showNotification(context, template.id ?: 0, template.name, context.getString(R.string.page_not_available) + " (" + response.code() + ")")
            }
            if (oldResult != null && response.isSuccessful && response.code().toString() != oldResult.result) {
                showNotification(context, template.id ?: 0, template.name, context.getString(R.string.page_available_again) + " (" + response.code() + ")")
            }
            if (oldResult != null && !response.isSuccessful && response.code().toString() != oldResult.result) {
                showNotification(context, template.id ?: 0, template.name, context.getString(R.string.page_not_available) + " (" + response.code() + ")")
            }
        }
        // Widget text follows the same cases as the notifications but does not depend on the
        // notification setting.
        if (oldResult == null && !response.isSuccessful) {
            for (widgetId in widgetIds) {
                WidgetPrefs.saveContentText(context, widgetId, context.getString(R.string.page_not_available) + " (" + response.code() + ")")
            }
            AppWidget.updater.sendForceUpdate(context, widgetIds.toIntArray())
        }else if (oldResult != null && !response.isSuccessful && response.code().toString() != oldResult.result){
            for (widgetId in widgetIds) {
                WidgetPrefs.saveContentText(context, widgetId, context.getString(R.string.page_not_available) + " (" + response.code() + ")")
            }
            AppWidget.updater.sendForceUpdate(context, widgetIds.toIntArray())
        }
        if (oldResult != null && response.isSuccessful && response.code().toString() != oldResult.result) {
            for (widgetId in widgetIds) {
                WidgetPrefs.saveContentText(context, widgetId, context.getString(R.string.page_available_again) + " (" + response.code() + ")")
            }
            AppWidget.updater.sendForceUpdate(context, widgetIds.toIntArray())
        }
        DatabaseRepository.getInstance(context)?.storeResult(ParseResultEntity(template.id, "${response.code()}"))
    }

    fun showNotification(context: Context, id: Int, name: String, text: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val CHANNEL_ID = "Parser notifications"
        // On Android O and later the channel is created on every call. The notification id is the
        // template id, so a newer notification for the same template replaces the older one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(CHANNEL_ID, context.getString(R.string.standart_notifications), importance)
            notificationManager.createNotificationChannel(mChannel)
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(text)
        builder.setStyle(style)

        builder.setSmallIcon(R.drawable.ic_quantum)
        // DEFAULT_ALL includes the lights, so the built notification carries FLAG_SHOW_LIGHTS.
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setContentTitle(name)
        builder.setContentText(text)

        notificationManager.notify(id, builder.build())
    }

}
