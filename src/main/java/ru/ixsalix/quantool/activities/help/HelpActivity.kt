/*
 * Shows one of three HTML guides, taken from string resources, in a text view. Callers choose the
 * guide with an integer extra that Launcher.start sets. onCreate reads the extra and renders the
 * matching guide, and the toolbar's up arrow closes the screen.
 */
package ru.ixsalix.quantool.activities.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ru.ixsalix.quantool.R

class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Without the extra there is nothing to show, so the screen closes at once. This check
        // also means the default of 0 in the next step, which equals TYPE_CSS_HELP, is never used.
        if (intent == null || !intent.hasExtra(ARG_HELP_TYPE)) {
            finish()
            return
        }

        // A value that matches none of the three constants sets no text, so the view keeps
        // whatever the layout gives it.
        when (intent.getIntExtra(ARG_HELP_TYPE, 0)) {
            TYPE_CSS_HELP -> findViewById<TextView>(R.id.contentTextView).text = Html.fromHtml(getString(R.string.css_guide))
            TYPE_REGEX_HELP -> findViewById<TextView>(R.id.contentTextView).text = Html.fromHtml(getString(R.string.regex_guide))
            TYPE_JSON_HELP -> findViewById<TextView>(R.id.contentTextView).text = Html.fromHtml(getString(R.string.json_guide))
        }

        // Links inside the rendered HTML only react to taps once this movement method is set.
        // Without it they are drawn but do nothing.
        findViewById<TextView>(R.id.contentTextView).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home)  {
            finish()
        }
        return false
    }

    /**
     * The three type constants are the only values onCreate recognizes, and start is the way to
     * open this screen with the extra set.
     */
    companion object Launcher {
        private const val ARG_HELP_TYPE = "arg_type"
        const val TYPE_CSS_HELP = 0
        const val TYPE_REGEX_HELP = 1
        const val TYPE_JSON_HELP = 2

        fun start(context: Context, helpType: Int) {
            val intent = Intent(context, HelpActivity::class.java)
            intent.putExtra(ARG_HELP_TYPE, helpType)
            context.startActivity(intent)
        }
    }
}
