/*
 * Main screen. It observes the template list from MainViewModel and hands it to an inner adapter,
 * which binds one row per template with edit, history, share and delete actions. The floating
 * button opens TemplateChoiceDialog. The battery dialog shows while "show_start_dialog" in
 * main_prefs is unset or true. A billing connection is opened with a callback that does nothing.
 * Deleting cancels the template's work on the calling thread, then removes its template and result
 * rows on an IO coroutine.
 */
package ru.ixsalix.quantool.activities.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.billing.BillingReadyCallback
import app.dialogs.BatteryOptimizationDialog
import app.dialogs.TemplateChoiceDialog
import app.entity.TemplateEntity
import app.widget.WorkSetupHelper
import app.widget2.DatabaseRepository
import app.widget2.RemoveResultTask
import app.widget2.RemoveTemplateTask
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.activities.history.HistoryActivity
import ru.ixsalix.quantool.activities.info.InfoActivity
import ru.ixsalix.quantool.activities.templateconfig.TemplateSetupActivity

/**
 * Launcher: lists the stored templates by name; each can be edited (tap), its history opened, its
 * code shared or deleted. The button adds a template, empty or from a code.
 */
class MainActivity : AppCompatActivity() {

    /**
     * There is one adapter for the activity's life; each list the LiveData delivers replaces its
     * contents.
     */
    private val adapter = TemplatesAdapter()

    /**
     * This is set in onCreate; reading it earlier throws.
     */
    lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            TemplateChoiceDialog.newInstance().show(supportFragmentManager, "TemplateChoiceDialog")
        }

        val viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModel.loadTemplates(applicationContext)
        // A resource without data shows an empty list rather than leaving the old rows.
        viewModel.templatesListLiveData.observe(this, Observer { resource ->
            adapter.templates = resource.data ?: emptyList()
        })

        // The flag defaults to true, so the dialog keeps appearing until false is stored under
        // this key.
        if (getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getBoolean("show_start_dialog", true)) {
            BatteryOptimizationDialog.newInstance().show(supportFragmentManager, "BatteryOptimizationDialog")
        }

        // The ready callback does nothing; connect() starts the billing setup right away.
        billingManager = BillingManager(this, object : BillingReadyCallback {
            override fun invoke() {}
        })
        billingManager.connect()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_info) {
            InfoActivity.start(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareTemplate(template: TemplateEntity) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // The plain-text body is encodeTemplate's output, and the chooser lets the user pick
            // any app that accepts text.
            putExtra(Intent.EXTRA_TEXT, TemplateSetupActivity.encodeTemplate(template))
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    /**
     * Removes the template, its result and its scheduled work; the list follows the table.
     */
    private fun deleteTemplate(template: TemplateEntity) {
        // With no repository, or with an unsaved template whose id is null, delete does nothing.
        val repository = DatabaseRepository.getInstance(applicationContext) ?: return
        val id = template.id ?: return
        // Scheduled work is cancelled before the rows are removed.
        WorkSetupHelper.cancelWork(applicationContext, template)
        // Both removals run in order on one IO coroutine. The scope is not tied to the activity,
        // so destroying the activity does not cancel them.
        CoroutineScope(Dispatchers.IO).launch {
            RemoveTemplateTask(repository, id).run()
            RemoveResultTask(repository, id).run()
        }
    }

    /**
     * The class is inner so that row clicks can call the activity's private share and delete
     * methods and use the activity as the Context.
     */
    inner class TemplatesAdapter : RecyclerView.Adapter<TemplatesAdapter.Holder>() {
        var templates: List<TemplateEntity> = emptyList()
            set(value) {
                // Every assignment rebinds all rows through notifyDataSetChanged; there is no
                // per-item diff.
                field = value
                notifyDataSetChanged()
            }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val nameTextView: TextView = view.findViewById(R.id.nameTextView)
            val historyButton: Button = view.findViewById(R.id.historyButton)
            val shareButton: Button = view.findViewById(R.id.shareButton)
            val deleteButton: Button = view.findViewById(R.id.deleteButton)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false))

        override fun getItemCount(): Int = templates.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val template = templates[position]
            holder.nameTextView.text = template.name
            holder.itemView.setOnClickListener { TemplateSetupActivity.launch(this@MainActivity, template, null) }
            // A template without an id opens the history with -1.
            holder.historyButton.setOnClickListener { HistoryActivity.start(this@MainActivity, template.id ?: -1) }
            holder.shareButton.setOnClickListener { shareTemplate(template) }
            holder.deleteButton.setOnClickListener { deleteTemplate(template) }
        }
    }
}
