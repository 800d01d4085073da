/*
 * Binds each icon code to a centred 32sp TextView that renders the HTML-decoded glyph. The brand
 * codes come from a string array loaded when holders are created. A tap reports the raw code and
 * its icon type to the listener.
 */
package app.widget

import android.graphics.Typeface
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.ixsalix.quantool.R

/**
 * The icon codes in a grid, each drawn with its own font: codes of the brands array with the brands
 * typeface (icon type 1), all others with the regular one (icon type 0).
 */
class IconAdapter(
    private val iconCodes: List<String>,
    private val typefaceRegular: Typeface,
    private val typefaceBrands: Typeface,
    private val iconSelectionListener: IconSelectionListener
) : RecyclerView.Adapter<IconAdapter.IconHolder>() {

    /**
     * This set is filled in onCreateViewHolder, which runs before any bind, so binds compare
     * against the loaded array and not against this empty set.
     */
    private var brandCodes = emptySet<String>()

    class IconHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconHolder {
        brandCodes = parent.resources.getStringArray(R.array.icon_codes_brands).toSet()
        val textView = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return IconHolder(textView)
    }

    override fun getItemCount(): Int = iconCodes.size

    override fun onBindViewHolder(holder: IconHolder, position: Int) {
        val code = iconCodes[position]
        val iconType = if (code in brandCodes) 1 else 0
        holder.textView.typeface = if (iconType == 1) typefaceBrands else typefaceRegular
        // The codes are HTML-encoded, so fromHtml turns each one into the character the typeface
        // draws.
        holder.textView.text = Html.fromHtml(code)
        // The listener receives the encoded code, not the decoded text.
        holder.textView.setOnClickListener { iconSelectionListener.onIconSelected(code, iconType) }
    }
}
