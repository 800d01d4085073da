/*
 * Shows app information: a version label and three buttons that open HelpActivity on the CSS,
 * regex or JSON guide. onCreate sets up the toolbar with an up arrow that closes the screen and
 * wires all three buttons to this activity's onClick. onClick maps each button id to the matching
 * HelpActivity type constant.
 */
package ru.ixsalix.quantool.activities.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.activities.help.HelpActivity

class InfoActivity : AppCompatActivity(), View.OnClickListener {

    companion object Launcher {

        fun start(context: Context) {
            context.startActivity(Intent(context, InfoActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The version shown is a fixed string written into the code, not read from the installed
        // package.
        findViewById<TextView>(R.id.appVersionTextView).text = "1.4.3"

        // All three buttons share this activity as their listener, so onClick tells them apart by
        // view id.
        findViewById<Button>(R.id.cssHelpButton).setOnClickListener(this)
        findViewById<Button>(R.id.regexHelpButton).setOnClickListener(this)
        findViewById<Button>(R.id.jsonHelpButton).setOnClickListener(this)

        val sharedPref = getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
        sharedPref.getBoolean("full_version_activated", false)

        // The stored flag is not used: the full version description is always hidden
        findViewById<TextView>(R.id.fullVersionDescription).visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home)  {
            finish()
        }

        return false
    }

    /**
     * Ids other than the three help buttons do nothing. Each help screen opens on top of this one,
     * so its up arrow, which calls finish, returns here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cssHelpButton -> HelpActivity.Launcher.start(this, HelpActivity.TYPE_CSS_HELP)
            R.id.regexHelpButton -> HelpActivity.Launcher.start(this, HelpActivity.TYPE_REGEX_HELP)
            R.id.jsonHelpButton -> HelpActivity.Launcher.start(this, HelpActivity.TYPE_JSON_HELP)
        }
    }
}
