package ru.ixsalix.quantool.activities.main

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.billing.BillingReadyCallback
import app.dialogs.BatteryOptimizationDialog
import app.entity.TemplateEntity
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.activities.info.InfoActivity

/**
 * Launcher: lists the stored templates by name.
 */
class MainActivity : AppCompatActivity() {

    private val adapter = TemplatesAdapter()

    lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModel.loadTemplates(applicationContext)
        viewModel.templatesListLiveData.observe(this, Observer { resource ->
            adapter.templates = resource.data ?: emptyList()
        })

        if (getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getBoolean("show_start_dialog", true)) {
            BatteryOptimizationDialog.newInstance().show(supportFragmentManager, "BatteryOptimizationDialog")
        }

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

    class TemplatesAdapter : RecyclerView.Adapter<TemplatesAdapter.Holder>() {
        var templates: List<TemplateEntity> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val nameTextView: TextView = view.findViewById(R.id.nameTextView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false))

        override fun getItemCount(): Int = templates.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.nameTextView.text = templates[position].name
        }
    }
}
