/*
 * create ignores modelClass and always builds a WidgetConfigViewModel from the stored application
 * and widgetId, which the default factory cannot supply.
 */
package widget.config

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WidgetConfigViewModelFactory(private val application: Application, private val widgetId: Int) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WidgetConfigViewModel(application, widgetId) as T
    }
}
