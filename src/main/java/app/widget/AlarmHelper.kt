/*
 * Schedules and cancels one wakeup alarm per template. setAlarm, and setAllAlarms through it,
 * computes a trigger time from the request rate and registers an exact alarm. cancel rebuilds an
 * equal PendingIntent so AlarmManager can match and drop it.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.entity.TemplateEntity
import app.widget2.DatabaseRepository

/**
 * One alarm per template: after the template's request rate (minutes) it sends the REQUEST
 * broadcast with the template id to RequestBroadcastReceiver.
 */
object AlarmHelper {

    fun setAlarm(context: Context, templateEntity: TemplateEntity) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Multiplying by the Long literal keeps the arithmetic in Long. Example: a rate of 60
        // fires 3,600,000 ms from now.
        val triggerAt = System.currentTimeMillis() + templateEntity.requestRate * 60_000L
        // setExactAndAllowWhileIdle exists from API 23 and may fire while the device is idle;
        // older versions fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(context, templateEntity))
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(context, templateEntity))
        }
    }

    fun setAllAlarms(context: Context) {
        // A null repository or a null template list schedules nothing.
        DatabaseRepository.getInstance(context)?.getTemplates()?.forEach { setAlarm(context, it) }
    }

    fun cancel(context: Context, templateEntity: TemplateEntity) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent(context, templateEntity))
    }

    private fun pendingIntent(context: Context, templateEntity: TemplateEntity): PendingIntent {
        val intent = Intent("ru.example.quantool.action.REQUEST")
            .setPackage(context.packageName)
            .putExtra("arg_template_id", templateEntity.id ?: -1)
        // The template id is the request code, so each template gets its own PendingIntent. A null
        // id becomes 0 here but -1 in the extra.
        return PendingIntent.getBroadcast(context, templateEntity.id ?: 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
