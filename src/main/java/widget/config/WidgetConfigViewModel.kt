/*
 * Backs the configuration screen of the widget widgetId. It loads that widget's settings from
 * WidgetPrefs, and the setters edit them in place. saveWidget persists the settings and then
 * starts two independent IO coroutines: one runs UpdateTemplateWidgetTask, and the other stores
 * the chosen template's result text and redraws the widget on the main thread.
 */
package widget.config

import android.app.Application
import android.appwidget.AppWidgetManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.widget2.DatabaseRepository
import app.widget2.WidgetPrefs
import app.widget2.UpdateTemplateWidgetTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.ixsalix.quantool.AppWidget
import ru.ixsalix.quantool.R

class WidgetConfigViewModel(application: Application, val widgetId: Int) : AndroidViewModel(application) {

    val settings              = WidgetPrefs.loadWidgetSettings(getApplication(), widgetId)
    /**
     * The !! means construction throws if DatabaseRepository.getInstance returns null.
     */
    val templates             = DatabaseRepository.getInstance(application.applicationContext)?.observeTemplates()!!
    val iconState             = MutableLiveData(WidgetIcon(settings.icon, settings.iconColor, settings.iconType))
    /**
     * This is captured once at construction, so after selectTemplate it still holds the old id for
     * UpdateTemplateWidgetTask.
     */
    val defaultTemplateId     = settings.templateId

    data class WidgetIcon(val icon: String, val iconColor: String, val iconType: Int)

    /**
     * iconState is not refreshed here; observers see the new color only on the next setIcon, which
     * reads settings.iconColor.
     */
    fun setColor(colorString: String) {
        settings.iconColor = colorString
    }

    fun setIcon(icon: String, iconType: Int) {
        settings.icon = icon
        settings.iconType = iconType
        iconState.value = (WidgetIcon(icon, settings.iconColor, iconType))
    }

    fun selectTemplate(index: Int) {
        // If templates has no value yet or its data is null, the selection stays unchanged; an
        // entry with a null id is stored as -1.
        templates.value?.data?.get(index)?.let {
            settings.templateId = it.id ?: -1
        }
    }

    fun setTextSize(sizeString: String) {
        // Text that is not an integer, such as "" or "12px", falls back to 16.
        settings.contentTextSize = sizeString.toIntOrNull() ?: 16
    }

    fun setName(name: String) {
        settings.widgetName = name
    }

    fun saveWidget() {
        // The settings are written before either coroutine starts. Nothing orders the two
        // coroutines relative to each other.
        WidgetPrefs.saveWidgetSettings(getApplication(), widgetId, settings)
        DatabaseRepository.getInstance(getApplication())?.let {
            CoroutineScope(Dispatchers.IO).launch {
                UpdateTemplateWidgetTask(it, settings.templateId, defaultTemplateId, widgetId).run()
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            val app = getApplication<Application>()
            val result = DatabaseRepository.getInstance(app)?.getResult(settings.templateId)
            // When no result exists for the template, the widget shows the R.string.empty text
            // instead.
            val contentText = result?.result ?: app.getString(R.string.empty)
            WidgetPrefs.saveContentText(app, widgetId, contentText)
            CoroutineScope(Dispatchers.Main).launch {
                AppWidget.updater.updateWidget(
                    app,
                    AppWidgetManager.getInstance(app),
                    widgetId
                )
            }
        }
    }
}
