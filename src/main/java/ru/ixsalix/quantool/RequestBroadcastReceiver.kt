/*
 * Receives broadcasts that drive periodic page checks: after boot it reschedules parsing for every
 * stored template, and on the custom REQUEST action it loads one template by id and, on a
 * background thread, fetches its page. The template's parse mode picks how a value is extracted
 * from the page: CSS selectors, a regex, or just the HTTP status code. Each path reads the value
 * saved by the previous run from the repository, posts a notification and refreshes the template's
 * widgets when the result warrants it, and then saves the new value. The old value must be read
 * before that save, because every comparison is made against it.
 */
package ru.ixsalix.quantool

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import org.jetbrains.anko.doAsync
import org.jsoup.Jsoup
import retrofit2.Response
import ru.ixsalix.quantool.repository.Repository
import ru.ixsalix.quantool.activities.widgetconfig.AppWidgetConfigureActivity
import ru.ixsalix.quantool.network.NetFactory
import ru.ixsalix.quantool.database.TemplateEntity
import ru.ixsalix.quantool.database.TemplateValue
import java.util.regex.Pattern

/**
 * Reacts only to boot completion and the custom REQUEST action; any other action, or a null
 * context, does nothing.
 */
class RequestBroadcastReceiver: BroadcastReceiver()
{
    companion object {}

    override fun onReceive(context: Context?, intent: Intent?)
    {
        // Если вернули систему –
        // рестартуем парсеры.
        if (context != null &&
            intent?.action == Intent.ACTION_BOOT_COMPLETED)
        {
            // The boot path returns at once because refreshAllTemplates does its work inside its
            // own doAsync.
            refreshAllTemplates(context)
        }

        // Если пришёл запрос на парсинг –
        // стартуем парсинг.
        if (context != null &&
            intent?.action == "ru.ixsalix.quantool.action.REQUEST") {

            // The network calls below use the blocking execute() and the repository is queried, so
            // this work runs off the main thread, where Android forbids network access.
            doAsync {
                // Получаем ID шаблона.

                val id = intent?.getIntExtra(
                    "arg_template_id",
                    -1) ?: -1

                // Получаем шаблон.

                val repository = Repository.getInstance(context)
                // A missing extra becomes -1; if the repository or the template comes back null,
                // the let block is skipped and nothing is fetched.
                val template = repository?.getTemplate(id)

                template?.let {
                    try {
                        // Mode 0 selects CSS, 1 selects regex and 2 selects status checking; any
                        // other mode does nothing. Any exception thrown by a fetch or a parse is
                        // caught below and ends the run, so the stored value and the widgets stay
                        // as they were.
                        when(template.parseMode)
                        {
                            0 -> parseCss(context, template)
                            1 -> parseRegex(context, template)
                            2 -> checkStatus(context, template)

                                else -> return@let
                        }
                    }
                    catch (exception: Exception) {

                    }
                }
            }
        }
    }

    /**
     * Распарсить значение по CSS-селекторам.
     */


    private fun parseCss(context: Context, template: TemplateEntity)
    {
        // Every "[[var]]" in the URL is replaced by template.variable; for example,
        // ".../search?q=[[var]]" with variable "abc" becomes ".../search?q=abc".
        var url = template.url.replace("[[var]]",template.variable)
        var response: Response<String>

        // deviceType 1 requests the desktop body and any other value the mobile one, both through
        // the shared NetFactory.service. checkStatus instead builds a service from the template's
        // own baseUrl and timeout.
        response = when(template.deviceType)
        {
            1 ->
            {
                NetFactory.service.bodyDesktop(url).execute()
            }

            else -> {
               NetFactory.service.bodyMobile(url).execute()
            }
        }


        val repository = Repository.getInstance(context)

        // Получаем старое значение

        var oldValue: TemplateValue?
        oldValue = repository?.getValue(template.id ?: -1)

        // Анализируем статус.

        if (response.isSuccessful)
        {

            // Демонтаж страницы.

            val tagSoup = Jsoup.parse(response.body())
            // eachText returns the text of each element the selector matches, and Jsoup leaves out
            // elements that have no text, so they never count toward maxItems.
            var elements = tagSoup.select(template.cssInput).eachText()


            // Ограничение по количеству.

            if (elements.size > template.maxItems) {


                // Worked example: with 7 items and maxItems 3, fromEnd true drops the first 4 and
                // keeps the last 3, while false drops the last 4 and keeps the first 3. A maxItems
                // of 0 empties the list, which then triggers the early return below.
                elements = when(template.fromEnd)
                {
                    true -> {
                        elements.drop(elements.size - template.maxItems)
                            .toMutableList()
                    }

                    else -> {
                        elements.dropLast(elements.size - template.maxItems)
                            .toMutableList()
                    }
                }
            }



            // Определяем порядок вывода.

            when(template.reverseOrder)
            {
                // Reversal happens after truncation, so fromEnd together with reverseOrder yields
                // the last N items in reverse order.
                true -> elements.reverse()
            }


            // Собираем список в строку.

            val newVal: String = elements.joinToString("\n")

            // An empty result returns before anything is saved or shown, so the previous value and
            // the widget text survive a page on which nothing matched.
            if (newVal.isEmpty())
            {
                return
            }

            // Делаем уведомление и перезаписываем значение виджета,
            // только если значение изменилось.

            if (template.active) {
                // Notification settings are checked only for active templates; a false
                // notifyEnabled skips straight to the widget update.
                when (template.notifyEnabled) {
                    // Если уведомления включены –
                    // анализируем, нужно ли отправить уведомление.

                    true -> {
                        when (template.notifyOnChange) {
                            // Если включено уведомление по условию –
                            // шлём уведомление, только если новое значение
                            // удовлетворяет условию сравнения.

                            true -> {
                                // Modes 0 to 2 compare the new text with template.lastValue, a
                                // field of the template, not with the stored oldValue. Any other
                                // mode means the condition is never met.
                                val conditionMet = when (template.compareMode) {
                                    0 -> newVal == template.lastValue

                                    // Elvis binds tighter than ">", so this reads as (new ?: 0) >
                                    // (last ?: 0). For example, "15" against "10" is true. Text
                                    // that is not an integer counts as 0, and several items joined
                                    // by newlines never parse, so they count as 0 too.
                                    1 -> newVal.toIntOrNull() ?: 0 >
                                            template.lastValue.toIntOrNull() ?: 0

                                    2 -> newVal.toIntOrNull() ?: 0 <
                                            template.lastValue.toIntOrNull() ?: 0

                                    else -> false
                                }

                                // Even when the condition holds, a notification is sent only on
                                // the first value or when the value differs from the stored one.
                                // The reschedule, however, runs whenever the condition holds,
                                // changed or not.
                                if (conditionMet) {
                                    if (oldValue == null)
                                    {
                                        showNotification(context, template.id ?: 0,
                                            template.name, newVal)
                                    }
                                    else if (oldValue.value != newVal) {
                                        showNotification(context, template.id ?: 0,
                                            template.name, newVal)
                                    }

                                    // Перепланируем парсинг шаблона.
                                    ParserScheduler.reschedule(context, template)
                                }
                            }

                            // Иначе уведомляем о любом изменении значения.
                            else -> {
                                // Without a condition, any change notifies, and so does the very
                                // first stored value.
                                if (oldValue == null) {
                                    showNotification(context, template.id ?: 0,
                                        template.name, newVal)
                                }
                                else if (oldValue.value != newVal) {
                                    showNotification(context, template.id ?: 0,
                                        template.name, newVal)
                                }
                            }
                        }
                    }
                }


                // Обновляем виджет.

                val ids: Set<Int> = ListUtils.parseIds(template.widgetIds)


                // Widgets are refreshed only for active templates, and only on the first value or
                // a change, whatever the notification settings. Each widget id first gets the new
                // text, then AppWidget.update is called once with all the ids.
                if (oldValue == null)
                {
                    for (widgetId in ids) {
                        AppWidgetConfigureActivity.update(context, widgetId, newVal)
                    }

                    AppWidget.update(context, ids.toIntArray())
                }
                else if (oldValue.value != newVal) {
                    for (widgetId in ids) {
                        AppWidgetConfigureActivity.update(context, widgetId, newVal)
                    }

                    AppWidget.update(context, ids.toIntArray())
                }
            }

            // Записываем.

            val value = TemplateValue(template.id, newVal)
            val rp = Repository.getInstance(context)


            // The save runs after every successful, non-empty parse, even for inactive templates
            // and unchanged values, so the next run compares against this result.
            rp?.save(value)

        }
    }

    /**
     * Распарсить значение по regExp-селекторам.
     */


    private fun parseRegex(context: Context, template: TemplateEntity)
    {
        var url = template.url.replace("[[var]]",template.variable)
        var response: Response<String>

        response = when(template.deviceType)
        {
            1 ->
            {
                NetFactory.service.bodyDesktop(url).execute()
            }

            else -> {
                NetFactory.service.bodyMobile(url).execute()
            }
        }



        val repository = Repository.getInstance(context)

        // Получаем старое значение

        var oldValue: TemplateValue?
        oldValue = repository?.getValue(template.id ?: -1)

        // Анализируем статус.

        if (response.isSuccessful)
        {
            // Демонтаж страницы.

            val pattern = Pattern.compile(template.regexInput)
            // Every non-overlapping match in the response body is collected, in page order.
            val matches = pattern.matcher(response.body())
            var contents: MutableList<String> = mutableListOf()

            while (matches.find())
            {
                // A blank regexOutput keeps the whole match. Otherwise the same pattern is run
                // again on the matched text with regexOutput as the replacement, so group
                // references work: for example, pattern "price: (\d+)" with output "$1" turns
                // "price: 42" into "42".
                val match: String = when(template.regexOutput.isBlank())
                {
                    true -> matches.group()
                    else -> pattern.toRegex().replace(matches.group(),
                        template.regexOutput)
                }

                contents.add(match)
            }



            // Ограничение по количеству.

            if (contents.size > template.maxItems) {


                // Truncation, reversal, the empty check, the comparisons and the widget rules
                // below follow the same logic as parseCss, applied to regex matches.
                contents = when(template.fromEnd)
                {
                    true -> {
                        contents.drop(contents.size - template.maxItems)
                            .toMutableList()
                    }

                    else -> {
                        contents.dropLast(contents.size - template.maxItems)
                            .toMutableList()
                    }
                }
            }



            // Определяем порядок вывода.

            when(template.reverseOrder)
            {
                true -> contents.reverse()
            }



            // Собираем список в строку.

            val newVal: String = contents.joinToString("\n")

            if (newVal.isEmpty())
            {
                return
            }

            // Делаем уведомление и перезаписываем значение виджета,
            // только если значение изменилось.

            if (template.active) {
                when (template.notifyEnabled) {
                    // Если уведомления включены –
                    // анализируем, нужно ли отправить уведомление.

                    true -> {
                        when (template.notifyOnChange) {
                            // Если включено уведомление по условию –
                            // шлём уведомление, только если новое значение
                            // удовлетворяет условию сравнения.

                            true -> {
                                // Same comparison as in parseCss: an integer compare with 0 for
                                // non-numeric text, or text equality against template.lastValue.
                                val conditionMet = when (template.compareMode) {
                                    0 -> newVal == template.lastValue

                                    1 -> newVal.toIntOrNull() ?: 0 >
                                            template.lastValue.toIntOrNull() ?: 0

                                    2 -> newVal.toIntOrNull() ?: 0 <
                                            template.lastValue.toIntOrNull() ?: 0

                                    else -> false
                                }

                                if (conditionMet) {
                                    if (oldValue == null)
                                    {
                                        showNotification(context, template.id ?: 0,
                                            template.name, newVal)
                                    }
                                    else if (oldValue.value != newVal) {
                                        showNotification(context, template.id ?: 0,
                                            template.name, newVal)
                                    }

                                    // Перепланируем парсинг шаблона.
                                    ParserScheduler.reschedule(context, template)
                                }
                            }

                            // Иначе уведомляем о любом изменении значения.
                            else -> {
                                if (oldValue == null) {
                                    showNotification(context, template.id ?: 0,
                                        template.name, newVal)
                                }
                                else if (oldValue.value != newVal) {
                                    showNotification(context, template.id ?: 0,
                                        template.name, newVal)
                                }
                            }
                        }
                    }
                }


                // Обновляем виджет.

                val ids: Set<Int> = ListUtils.parseIds(template.widgetIds)


                if (oldValue == null)
                {
                    for (widgetId in ids) {
                        AppWidgetConfigureActivity.update(context, widgetId, newVal)
                    }

                    AppWidget.update(context, ids.toIntArray())
                }
                else if (oldValue.value != newVal) {
                    for (widgetId in ids) {
                        AppWidgetConfigureActivity.update(context, widgetId, newVal)
                    }

                    AppWidget.update(context, ids.toIntArray())
                }
            }

            // Записываем.

            val value = TemplateValue(template.id, newVal)
            // Saved whenever the regex result is non-empty, whether or not the template is active.
            Repository.getInstance(context)?.save(value)

        }
    }

    /**
     * Проверка статуса.
     */


    private fun checkStatus(context: Context, template: TemplateEntity)
    {
        var url = template.url.replace("[[var]]",template.variable)
        var response: Response<String>

        response = when(template.deviceType)
        {
            1 ->
            {
                // A new service is built for each check from the template's baseUrl, with
                // template.timeout passed for both timeout arguments.
                NetFactory.getService(template.baseUrl, template.timeout, template.timeout)
                    .bodyDesktop(url).execute()
            }

            else -> {
                NetFactory.getService(template.baseUrl, template.timeout, template.timeout)
                    .bodyMobile(url).execute()
            }
        }

        val repository = Repository.getInstance(context)

        // Получаем старое значение

        var oldValue: TemplateValue?
        oldValue = repository?.getValue(template.id ?: -1)

        // In this mode the stored value is the HTTP status code as text, such as "200", so the
        // checks below compare status codes rather than page content.
        if (template.active) {

            // Действие при изменении статуса.

            when(template.notifyEnabled)
            {
                // Включено.
                true ->
                {
                    // On the first check, only a failing response notifies; a first success stays
                    // silent.
                    if (oldValue == null && !response.isSuccessful) {
                        showNotification(context, template.id ?: 0, template.name,
                            context.getString(R.string.page_not_available)
                                    + " (${response.code()})")
                    }

                    // Recovery notice: the call succeeded and its code differs from the stored
                    // one. For example, stored "503" and now 200 gives "available again (200)".
                    // Because only the code text is compared, a move from "200" to 204 also takes
                    // this branch.
                    if (oldValue != null &&
                        response.isSuccessful &&
                        response.code().toString() != oldValue.value) {
                        showNotification(context, template.id ?: 0, template.name,
                            context.getString(R.string.page_available_again)
                                    + " (${response.code()})")
                    }


                    // Failure notice only when the failing code changes. For example, stored "200"
                    // and now 404 notifies, but a repeated 404 stays silent.
                    if (oldValue != null &&
                        !response.isSuccessful &&
                        response.code().toString() != oldValue.value) {
                        showNotification(context, template.id ?: 0, template.name,
                            context.getString(R.string.page_not_available)
                                    + " (${response.code()})")
                    }
                }
            }

            // Обновляем виджет.

            val ids: Set<Int> = ListUtils.parseIds(template.widgetIds)

            // && binds tighter than ||, so this reads as (first check and failing) or (known
            // value, failing, and code changed), matching the notification rules above.
            if (oldValue == null &&
                !response.isSuccessful ||
                oldValue != null &&
                !response.isSuccessful &&
                response.code().toString() != oldValue.value)
            {
                for (widgetId in ids) {
                    AppWidgetConfigureActivity.update(context, widgetId, context.getString(R.string.page_not_available) + " (${response.code()})" )
                }

                AppWidget.update(context, ids.toIntArray())
            }

            // Widgets show the "available again" text under the same condition as the recovery
            // notification.
            if (oldValue != null &&
                response.isSuccessful &&
                response.code().toString() != oldValue.value){
                for (widgetId in ids) {
                    AppWidgetConfigureActivity.update(context, widgetId, context.getString(R.string.page_available_again) + " (${response.code()})" )
                }

                AppWidget.update(context, ids.toIntArray())
            }

        }

        // Записываем значение.

        val value = TemplateValue(template.id, response.code().toString())
        // The status code is saved on every completed check, active or not. A request that throws
        // never gets here, so the previous code is kept.
        Repository.getInstance(context)?.save(value)
    }

    /**
     * Перезапустить таймеры для всех сохранённых шаблонов.
     */

    private fun refreshAllTemplates(context: Context)
    {
        // Runs on a background thread; a null repository or template list schedules nothing.
        doAsync {
            // Получаем все шаблоны.

            val templates = Repository.getInstance(context)?.getTemplates()

            templates?.forEach { template ->
                ParserScheduler.schedule(context, template)
            }
        }
    }

    /**
     * Показать уведомление.
     */

    private fun showNotification(context: Context, templateId: Int, title: String, message: String)
    {
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Создаём канал для Android Oreo+.

        if (Build.VERSION.SDK_INT >= 26)
        {
            // All templates share one channel id. Calling this on every notification does no harm,
            // because creating a channel that already exists does not reset the settings the user
            // has chosen for it.
            val channel =NotificationChannel(
                "Parser notifications",
                context.getString(R.string.standart_notifications),
                NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // Делаем нотификацию.


        val notificationBuilder = NotificationCompat.Builder(context, "Parser notifications")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSmallIcon(R.drawable.ic_quantum)
            .setColor(Color.WHITE)
            .setContentTitle(title)
            .setContentText(message)



        // The template id serves as the notification id, so a newer notice for the same template
        // replaces the older one. A null id falls back to 0, so all templates without an id share
        // that single slot.
        notificationManager.notify(templateId, notificationBuilder.build())
    }
}
