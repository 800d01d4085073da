/*
 * Receives broadcasts that drive the periodic page checks and pushes their results to
 * notifications and home-screen widgets. On boot it re-arms the alarms of all templates. On the
 * request action it loads the template and either extracts a value from the response body with a
 * ResponseExtractor or records only the HTTP status code. Each check compares the new value with
 * the ParseResultEntity stored for the template, notifies and refreshes widgets only when the
 * value changed, and then saves the new value. After each check the alarm is set again on API 23
 * and later, so every check schedules the next one.
 */
package app.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.widget2.DatabaseRepository
import app.widget2.WidgetPrefs
import app.entity.ParseResultEntity
import app.entity.TemplateEntity
import app.extractor.JsonPathExtractor
import app.extractor.RegexExtractor
import app.extractor.ResponseExtractor
import app.extractor.SelectorExtractor
import app.network.ApiClient
import app.util.toIdSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.ixsalix.quantool.AppWidget
import ru.ixsalix.quantool.R

class RequestBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        // The boot check and the request check are separate ifs, and each launches its own IO
        // coroutine, so the work runs after onReceive has returned.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            CoroutineScope(Dispatchers.IO).launch {
                AlarmHelper.setAllAlarms(context)
            }
        }
        // The template id comes from the extra. A missing template or an unknown templateType does
        // nothing, and any exception during the check is dropped after re-arming the alarm.
        if ("ru.example.quantool.action.REQUEST" == intent.action) {
            CoroutineScope(Dispatchers.IO).launch {
                // A missing extra gives -1, which is passed straight to getTemplate.
                val selectedId = intent.getIntExtra("arg_template_id", -1)

                val db = DatabaseRepository.getInstance(context)

                // If the repository is unavailable, entity is null and nothing runs, including the
                // alarm re-arm in the catch block.
                val entity = db?.getTemplate(selectedId)
                try {
                    if (entity != null) {
                        when (entity.templateType) {
                            0 -> processTemplate(
                                context,
                                entity,
                                SelectorExtractor()
                            )
                            1 -> processTemplate(
                                context,
                                entity,
                                RegexExtractor()
                            )
                            // Type 2 does not parse the body; it tracks the response status code
                            // instead.
                            2 -> processTemplateBasic(context, entity)
                            3 -> processTemplate(
                                context,
                                entity,
                                JsonPathExtractor()
                            )
                        }
                    }
                } catch (ignored: Exception) {
                    // request failures are silently ignored, but the checks go on
                    if (entity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) AlarmHelper.setAlarm(context, entity)
                }
            }
        }
    }

    /**
     * Fetches the page, extracts a single string from a successful response, and reacts only when
     * that string differs from the stored result. Any exception from the request or the extractor
     * propagates to the catch in onReceive, which re-arms the alarm there instead of at the end of
     * this method.
     */
    private fun processTemplate(context: Context, entity: TemplateEntity, extractor: ResponseExtractor) {
        // The [[var]] placeholder is filled with the template's parameter, so "/item/[[var]]" with
        // "42" becomes "/item/42".
        val finalUri = entity.uri.replace("[[var]]", entity.uriCustomParameter)
        // userAgent 1 selects the desktop request; any other value selects the mobile one.
        val call = when (entity.userAgent) {
            1 -> ApiClient.createService().bodyDesktop(
                finalUri).execute()
            else -> ApiClient.createService().bodyMobile(
                finalUri).execute()
        }
        val dao = DatabaseRepository.getInstance(context)
        var result: ParseResultEntity? = null
        if (dao != null) {
            // The previous result has to be read before anything is saved, because every later
            // check compares against it; a null id looks up -1.
            result = dao.getResult(entity.id ?: -1)
        }
        // A non-2xx response skips notification, widget update and saving, so the stored result
        // keeps its last good value.
        if (call.isSuccessful) run {
            val data = extractor.extract(call, entity)
            // Returning here skips saving the result. The alarm is still re-armed below.
            if (data.isEmpty()) return@run

            // A disabled template still has its result saved below, but it shows no notification
            // and updates no widgets.
            if (!entity.enabled) {
                //nothing
            } else {
                if (entity.notification) {
                    if (entity.notifyOnlyOnCondition) {
                        // condition: 0 - equals, 1 - greater than, 2 - less than
                        if (((entity.condition == 0) && (data == entity.compareWith)) || ((entity.condition == 1) && (data.toDoubleOrNull() ?: 0.0 > entity.compareWith.toDoubleOrNull() ?: 0.0)) || ((entity.condition == 2) && (data.toDoubleOrNull() ?: 0.0 < entity.compareWith.toDoubleOrNull() ?: 0.0))
                        ) {
                            // Elvis binds tighter than the comparisons, so a non-numeric value
                            // counts as 0.0. With condition 1, data "abc" and compareWith "5", the
                            // check is 0.0 > 5.0 and stays silent.
                            if ((result == null) || (result.result != data)) {
                                showNotification(context, entity.id ?: 0, entity.name, data)
                            }
                        }
                    } else {
                        if ((result == null) || (result.result != data)) {
                            showNotification(context, entity.id ?: 0, entity.name, data)
                        }
                    }
                }

                // The widget text is written for each bound widget before the forced update, so
                // that the widgets read the new text.
                val ids = entity.widgetIds.toIdSet()
                if ((result == null) || (result.result != data)) {
                    ids.forEach { id ->
                        WidgetPrefs.saveContentText(context, id, data)
                    }
                    AppWidget.updater.sendForceUpdate(context, ids.toIntArray())
                }
            }

            val db = DatabaseRepository.getInstance(context)
            db?.saveResult(
                ParseResultEntity(
                    entity.id,
                    data
                )
            )
        }

        // Runs after both successful and unsuccessful responses, but not after an exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) AlarmHelper.setAlarm(context, entity)
    }


    // Tracks page availability by the HTTP status code instead of the page content
    private fun processTemplateBasic(context: Context, templateEntity: TemplateEntity) {
        // Unlike processTemplate, this builds the client with the template's own timeouts and
        // passes socketTimeout as both the second and third value.
        val finalUri = templateEntity.uri.replace("[[var]]", templateEntity.uriCustomParameter)
        val call = if (templateEntity.userAgent == 1) {
            ApiClient.createServiceWithTimeouts(templateEntity.connectionTimeout, templateEntity.socketTimeout, templateEntity.socketTimeout).bodyDesktop(finalUri).execute()
        } else {
            ApiClient.createServiceWithTimeouts(templateEntity.connectionTimeout, templateEntity.socketTimeout, templateEntity.socketTimeout).bodyMobile(finalUri).execute()
        }
        val dao = DatabaseRepository.getInstance(context)
        var result: ParseResultEntity? = null
        if (dao != null) {
            result = dao.getResult(templateEntity.id ?: -1)
        }

        // The stored result here is the status code as a string, so every branch compares
        // call.raw().code().toString() with it.
        if (!templateEntity.enabled) {
            //nothing
        } else {
            if (templateEntity.notification) {
                // On the first check there is no stored code yet: a failure is reported, and a
                // success is only saved silently.
                if ((result == null) && !call.isSuccessful) {
                    showNotification(context, templateEntity.id ?: 0, templateEntity.name, context.getString(R.string.page_not_available) + " (" + call.raw().code() + ")" )
                }
                // Any change to a successful code counts as available again. For example, a stored
                // "503" followed by 200 fires this branch, and so does a stored "200" followed by
                // 204.
                if ((result != null) && call.isSuccessful && (call.raw().code().toString() != result.result)) {
                    showNotification(context, templateEntity.id ?: 0, templateEntity.name, context.getString(R.string.page_available_again) + " (" + call.raw().code() + ")" )
                }
                // A stored "200" followed by 404 fires this branch; a repeated 404 does not,
                // because the codes match.
                if ((result != null) && !call.isSuccessful && (call.raw().code().toString() != result.result)) {
                    showNotification(context, templateEntity.id ?: 0, templateEntity.name, context.getString(R.string.page_not_available) + " (" + call.raw().code() + ")" )
                }
            }

            val ids = templateEntity.widgetIds.toIdSet()
            // The widget conditions mirror the notification conditions above, but they do not
            // depend on the notification flag.
            if (
                (result == null) && !call.isSuccessful
                || ((result != null) && !call.isSuccessful) && (call.raw().code().toString() != result.result)
            ) {
                ids.forEach { id ->
                    WidgetPrefs.saveContentText(
                        context,
                        id,
                        context.getString(R.string.page_not_available) + " (" + call.raw()
                                .code() + ")"
                    )
                }
                AppWidget.updater.sendForceUpdate(context, ids.toIntArray())
            }
            if ((result != null) && call.isSuccessful && (call.raw().code()
                    .toString() != result.result)
            ) {
                ids.forEach { id ->
                    WidgetPrefs.saveContentText(
                        context,
                        id,
                        context.getString(R.string.page_available_again) + " (" + call.raw()
                            .code() + ")"
                    )
                }
                AppWidget.updater.sendForceUpdate(context, ids.toIntArray())
            }
        }

        // The code is saved even for a disabled template, so after it is enabled again, changes
        // are measured from the last check.
        val db = DatabaseRepository.getInstance(context)
        db?.saveResult(
            ParseResultEntity(
                templateEntity.id,
                call.raw().code().toString()
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) AlarmHelper.setAlarm(context, templateEntity)
    }

    /**
     * The template id is used as the notification id, so a newer notification for the same
     * template replaces the earlier one; a null id falls back to 0.
     */
    private fun showNotification(context: Context, id: Int, title: String?, message: String?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id has no effect, so calling
            // this on every notification is harmless.
            notificationManager.createNotificationChannel(
                NotificationChannel("Parser notifications", context.getString(R.string.standart_notifications), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // The channel id must match the one created above, or the notification will not show on
        // API 26 and later.
        val dBuilder = NotificationCompat.Builder(context, "Parser notifications")
        val bigTextStyle = NotificationCompat.BigTextStyle()
        // The big-text style shows the whole message when the notification is expanded, while
        // setContentText gives the collapsed single line.
        bigTextStyle.bigText(message)
        dBuilder.setStyle(bigTextStyle)
        with(dBuilder) {
            setSmallIcon(R.drawable.ic_quantum)
            // DEFAULT_ALL means sound, vibration and lights.
            setDefaults(Notification.DEFAULT_ALL)
            setContentTitle(title)
            setContentText(message)
        }
        notificationManager.notify(id, dBuilder.build())
    }
}
