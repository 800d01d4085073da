/*
 * Lists the history of one template and lets the user export it to CSV. Launcher.start passes the
 * template id, and onCreate closes the screen if the id is missing. It then asks HistoryViewModel
 * to load the history and observes two LiveData streams, one for the list and one for the export
 * result. The export button first checks the storage write permission; if it is missing, the
 * activity requests it and onRequestPermissionsResult starts the export once it is granted.
 * ViewModelProviders.of(this) returns the same activity-scoped view model on every call, so
 * onCreate, the click handler and the permission callback all share one instance.
 */
package ru.ixsalix.quantool.activities.history

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.Analytics
import ru.ixsalix.quantool.R
import app.widget2.Resource.ResourceState

class HistoryActivity : AppCompatActivity(), View.OnClickListener {

    companion object Launcher {
        private const val ARG_TEMPLATE_ID = "arg_template_id"

        fun start(context: Context, templateId: Int) {
            val intent = Intent(context, HistoryActivity::class.java)
            intent.putExtra(ARG_TEMPLATE_ID, templateId)
            context.startActivity(intent)
        }
    }

    /**
     * -1 marks a missing id, and onCreate closes the screen while it is -1, so a template whose
     * real id is -1 cannot be shown.
     */
    private var templateId: Int = -1
    /**
     * Tags the permission request so that onRequestPermissionsResult reacts only to this request.
     */
    private val permissionRequestCode = 1001

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabCsv -> {
                Analytics.logEvent(this, "save_history", null)

                // Only the write permission is checked before saving, even though the request
                // below asks for both write and read.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                    val viewModel = ViewModelProviders.of(this)[HistoryViewModel::class.java]

                    viewModel.saveToCsv()

                } else {

                    // Saving does not run on this click. The answer arrives later in
                    // onRequestPermissionsResult, which starts the save if it was granted.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                        permissionRequestCode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        templateId = intent.getIntExtra(ARG_TEMPLATE_ID, -1)

        if (templateId == -1) {
            finish()
            return
        }

        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        findViewById<FloatingActionButton>(R.id.fabCsv).setOnClickListener(this)

        val viewModel = ViewModelProviders.of(this)[HistoryViewModel::class.java]

        viewModel.loadHistory(this, templateId)

        // Loading states, error states and null data are ignored, so the screen keeps its last
        // shown state until a successful result arrives.
        viewModel.getHistoryListLiveData().observe(this, Observer {

            if (null == it || ResourceState.SUCCESS != it.state || it.data == null) {
                return@Observer
            }

            // No adapter yet means this is the first successful result. An empty first result
            // shows the empty layout, hides the list and the export button, and creates no
            // adapter, so the next result also takes this branch.
            if (null == findViewById<RecyclerView>(R.id.recyclerView).adapter) {

                if (it.data?.isNotEmpty() != true) {
                    findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<FloatingActionButton>(R.id.fabCsv).visibility = View.GONE
                    return@Observer
                }

                val adapter = HistoryAdapter(it.data)
                findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<FloatingActionButton>(R.id.fabCsv).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                return@Observer
            }

            // Later results replace the existing adapter's list in place. An empty list here keeps
            // the list view visible and does not switch to the empty layout.
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as HistoryAdapter
            adapter.setHistoryList(it.data)
            adapter.notifyDataSetChanged()
        })

        // Hides the export button while a save is loading, then shows it again with a toast on
        // success or error, so a second save cannot be started from the button during a running
        // one. Each state is skipped when its data is null.
        viewModel.getSaveResultLiveData().observe(this, Observer {
            when (it?.state) {
                ResourceState.SUCCESS -> {
                    if (it?.data == null) return@Observer
                    findViewById<FloatingActionButton>(R.id.fabCsv).visibility = View.VISIBLE
                    Toast.makeText(applicationContext, getString(R.string.csv_saving_success), Toast.LENGTH_LONG).show()
                }
                ResourceState.LOADING -> {
                    if (it?.data == null) return@Observer
                    findViewById<FloatingActionButton>(R.id.fabCsv).visibility = View.GONE
                }
                ResourceState.ERROR -> {
                    if (it?.data == null) return@Observer
                    findViewById<FloatingActionButton>(R.id.fabCsv).visibility = View.VISIBLE
                    Toast.makeText(applicationContext, getString(R.string.csv_saving_error), Toast.LENGTH_LONG).show()
                }
                null -> {}
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first grant result is checked. It belongs to the write permission, which is the
        // first one requested in onClick.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val viewModel = ViewModelProviders.of(this)[HistoryViewModel::class.java]
            viewModel.saveToCsv()
        }
    }
}
