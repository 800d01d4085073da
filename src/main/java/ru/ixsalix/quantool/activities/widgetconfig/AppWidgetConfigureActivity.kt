/*
 * Lets the user configure a home-screen widget before it is placed. It reads the widget id from
 * the launching intent, binds a view model to that id, and fills the template spinner, title, text
 * size and icon color fields once the template list loads successfully. Edits flow into the view
 * model through text watchers and the spinner listener, while icon changes come back through an
 * observed icon state that redraws the preview. The action button saves and returns RESULT_OK with
 * the widget id; any other exit leaves the cancelled result set at start.
 */
package ru.ixsalix.quantool.activities.widgetconfig

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import app.util.iconBitmap
import app.util.parseIconColor

import app.widget2.Resource
import app.widget2.WidgetPrefs
import app.entity.TemplateEntity
import app.dialogs.IconPickerDialog
import widget.config.WidgetConfigViewModel
import widget.config.WidgetConfigViewModelFactory

import ru.ixsalix.quantool.R

/**
 * The same instance is registered as the listener for the spinner, the icon chooser and the action
 * button.
 */
class AppWidgetConfigureActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Assigned only after a valid widget id is found, so every watcher and listener that uses it
     * is attached later.
     */
    private lateinit var viewModel: WidgetConfigViewModel

    /**
     * Sends the whole current text of the title field to the view model on every change, not just
     * the changed range.
     */
    private inner class TitleWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            viewModel.setName(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private inner class ContentTextSizeWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            viewModel.setTextSize(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private inner class IconColorWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            viewModel.setColor(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private val titleWatcher by lazy { TitleWatcher() }
    private val contentTextSizeWatcher by lazy { ContentTextSizeWatcher() }
    private val iconColorWatcher by lazy { IconColorWatcher() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_widget_configure_activity)

        // Set first so that leaving by back or by the early exit reports a cancelled
        // configuration, which the widget host takes as a sign not to add the widget.
        setResult(Activity.RESULT_CANCELED)

        val extras = intent?.extras
        // A null intent or null extras falls through the elvis to INVALID_APPWIDGET_ID.
        val appWidgetId = extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // The factory passes the widget id so the view model is bound to this widget, and
        // ViewModelProviders keeps the same instance across configuration changes.
        viewModel = ViewModelProviders.of(
            this, WidgetConfigViewModelFactory(application, appWidgetId)
        ).get(WidgetConfigViewModel::class.java)

        viewModel.templates.observe(this, Observer<Resource<List<TemplateEntity>>?> {
            // Loading and error states are ignored, and the form is built only on SUCCESS.
            if (it?.state != Resource.ResourceState.SUCCESS)
                return@Observer
            val templates = it.data
            if (templates != null) {

                val templateId = viewModel.settings.templateId
                var position = 0

                // Finds the spinner index of the saved template: with templateId 7 and template
                // ids 3, 7, 9 the loop sets position 1; with -1 or no match it stays 0, and if ids
                // repeated the last match would win.
                if (templateId != -1) {
                    for (i in templates.indices)
                        if (templates[i].id == templateId)
                            position = i
                }

                // Names are added in template order, so a spinner position equals an index into
                // the template list, which selectTemplate in onItemSelected relies on.
                val list = arrayListOf<String>()
                for (template in templates) {
                    list.add(template.name)
                }
                val adapter = ArrayAdapter(
                    this,
                    R.layout.item_spinner, list.toTypedArray()
                )
                findViewById<AppCompatSpinner>(R.id.templateSpinner).adapter = adapter
                findViewById<AppCompatSpinner>(R.id.templateSpinner).setSelection(position)
                findViewById<AppCompatSpinner>(R.id.templateSpinner).onItemSelectedListener = this

                findViewById<TextInputEditText>(R.id.widgetTitleEditText).setText(viewModel.settings.widgetName)

                findViewById<TextInputEditText>(R.id.contentTextSizeEditText).setText(viewModel.settings.contentTextSize.toString())

                findViewById<LinearLayout>(R.id.iconChooserLinearLayout).setOnClickListener(this)
                findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener(this)

                // The watchers are added only after the fields are filled from the saved settings,
                // so those setText calls do not echo back into the view model setters.
                findViewById<TextInputEditText>(R.id.widgetTitleEditText).addTextChangedListener(titleWatcher)
                findViewById<TextInputEditText>(R.id.contentTextSizeEditText).addTextChangedListener(contentTextSizeWatcher)
                findViewById<TextInputEditText>(R.id.iconColorEditText).addTextChangedListener(iconColorWatcher)
            } else {
                // A successful load with null data is treated as having no templates and closes
                // the screen with the cancelled result still set.
                Toast.makeText(this, getString(R.string.no_templates_created), Toast.LENGTH_LONG).show()
                finish()
            }
        })

        viewModel.iconState.observe(this, Observer<WidgetConfigViewModel.WidgetIcon> { icon ->
            findViewById<TextInputEditText>(R.id.iconColorEditText).setText(icon.iconColor)
            // Html.fromHtml turns the stored icon string's entities into characters, which
            // iconBitmap then draws at size 24 in the typeface for the icon type.
            val decodedContent = Html.fromHtml(icon.icon).toString()
            val bitmap = iconBitmap(this, decodedContent, parseIconColor(icon.iconColor), 24.0f, WidgetPrefs.getTypeface(this, icon.iconType))
            findViewById<ImageView>(R.id.iconImageView).setImageBitmap(bitmap)
        })
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        viewModel.selectTemplate(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iconChooserLinearLayout -> {
                IconPickerDialog.newInstance().show(supportFragmentManager, "FontChooserDialog")
            }
            R.id.floatingActionButton -> {
                // saveWidget runs before the result is set, and the host gets the id back in
                // EXTRA_APPWIDGET_ID, as the widget framework expects from a configuration screen.
                viewModel.saveWidget()
                val resultValue = Intent().apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, viewModel.widgetId)
                }
                setResult(Activity.RESULT_OK, resultValue)
                finish()
            }
        }
    }
}
