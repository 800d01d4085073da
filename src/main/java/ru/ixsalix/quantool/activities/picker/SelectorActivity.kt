/*
 * Hosts PickerWebView so the user can pick a CSS selector on a template's page. start opens it for
 * a result from a fragment and passes the template as a parcelable extra. onCreate reads that
 * extra, asks SelectorViewModel to load the page HTML, and switches between a loading layout and
 * the web view as the observed Resource changes state. An explanation panel is shown until the
 * user turns it off, and that choice is kept in shared preferences.
 */
package ru.ixsalix.quantool.activities.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.Analytics
import app.widget2.Resource
import app.entity.TemplateEntity
import app.picker.SelectorActivityCallback
import app.picker.SelectorViewModel
import ru.ixsalix.quantool.R

/**
 * Activity class for picking css selectors.
 */

class SelectorActivity : AppCompatActivity(), View.OnClickListener {

    companion object Launcher {

        /**
         * The extra key must match the one onCreate reads, and the outcome goes to the fragment's
         * onActivityResult with request code 0.
         */
        fun start(fragment: Fragment, templateEntity: TemplateEntity) {
            val intent = Intent(fragment.context, SelectorActivity::class.java)
            intent.putExtra("arg_parcelable_template", templateEntity)
            fragment.startActivityForResult(intent, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val preferences = getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
        // Defaults to true, so the panel appears until buttonDontShow stores false.
        val showExplanation = preferences.getBoolean("show_selector_explanation", true)

        // Button listeners are attached only when the panel is visible.
        if (!showExplanation) {
            findViewById<LinearLayout>(R.id.explanationLayout).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.buttonDontShow).setOnClickListener(this)
            findViewById<Button>(R.id.buttonOk).setOnClickListener(this)
        }

        if (intent != null) {
            val template = intent.getParcelableExtra<TemplateEntity>("arg_parcelable_template")
            // Without a template extra no view model is created and nothing loads, so the layout
            // stays as inflated.
            if (template != null) {
                // The view model is scoped to this activity and survives configuration changes,
                // but loadHtmlBody is called again on every onCreate.
                val selectorViewModel = ViewModelProviders.of(this).get(SelectorViewModel::class.java)
                selectorViewModel.loadHtmlBody(this, template)
                // Observed with this activity as lifecycle owner, so updates stop once it is
                // destroyed.
                selectorViewModel.result.observe(this, object : Observer<Resource<String>?> {
                    override fun onChanged(data: Resource<String>?) {
                        data?.let {
                            when (it.state) {
                                Resource.ResourceState.SUCCESS -> {
                                    findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                                    findViewById<PickerWebView>(R.id.webView).visibility = View.VISIBLE
                                    // it.data is nullable, and the string template turns null into
                                    // the literal text null as the page body. Each SUCCESS calls
                                    // load again, which registers the bridge again and makes a new
                                    // nonce.
                                    findViewById<PickerWebView>(R.id.webView).load("${it.data}", SelectorActivityCallback(this@SelectorActivity))
                                }
                                Resource.ResourceState.ERROR -> {
                                    // Only a toast appears, and visibilities stay as the last
                                    // LOADING state left them.
                                    Toast.makeText(applicationContext, R.string.connection_error, Toast.LENGTH_LONG).show()
                                }

                                Resource.ResourceState.LOADING -> {
                                    findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE
                                    findViewById<PickerWebView>(R.id.webView).visibility = View.GONE
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.css_pick_finish, menu)
        return true
    }

    /**
     * Returns false in every case, including the two items it handles.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == android.R.id.home) {
            Analytics.logEvent(this, "selector_cancel", null)
            // Cancel sets RESULT_CANCELED, but Done finishes without setting a result here.
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else if (menuItem?.itemId == R.id.action_pick_finish) {
            Analytics.logEvent(this, "selector_done", null)
            finish()
        }
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.buttonDontShow -> {
                // apply writes in the background, and the next onCreate reads false and hides the
                // panel from the start.
                val preferences = getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putBoolean("show_selector_explanation", false)
                editor.apply()
                findViewById<LinearLayout>(R.id.explanationLayout).visibility = View.GONE
            }
            R.id.buttonOk -> {
                // Hides the panel only for this activity instance; the stored preference is
                // unchanged, so the panel shows again next time.
                findViewById<LinearLayout>(R.id.explanationLayout).visibility = View.GONE
            }
        }
    }
}
