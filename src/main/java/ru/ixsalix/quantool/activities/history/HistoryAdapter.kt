/*
 * Shows history entries in a RecyclerView, one item_history row each, with the entry's time and
 * result text.
 */
package ru.ixsalix.quantool.activities.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.entity.HistoryEntity
import ru.ixsalix.quantool.R
import java.text.DateFormat
import java.util.Date

/**
 * One row per history entry: when it was stored and the result, in the order given.
 */
class HistoryAdapter(private var historyList: List<HistoryEntity>) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    /**
     * This only swaps the list; the caller must notify the adapter, or the view keeps showing the
     * old rows.
     */
    fun setHistoryList(historyList: List<HistoryEntity>) {
        this.historyList = historyList
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val timeTextView: TextView = view.findViewById(R.id.timeTextView)
        val resultTextView: TextView = view.findViewById(R.id.resultTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))

    override fun getItemCount(): Int = historyList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The timestamp is taken as epoch milliseconds and formatted with the default locale's
        // date-time style.
        holder.timeTextView.text = DateFormat.getDateTimeInstance().format(Date(historyList[position].timestamp))
        holder.resultTextView.text = historyList[position].result
    }
}
