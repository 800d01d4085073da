/*
 * Builds a dialog showing a four-column vertical grid of icon codes, with the regular set first
 * and the brand set after it. Each set comes with a typeface loaded from a font file in assets.
 * The adapter reports a tap through onIconSelected, which passes the icon and its type to the
 * activity-scoped WidgetConfigViewModel and closes the dialog. The choice therefore reaches the
 * hosting screen through the shared view model, not through a return value.
 */
package app.dialogs

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.IconAdapter
import app.widget.IconSelectionListener
import androidx.lifecycle.ViewModelProviders
import widget.config.WidgetConfigViewModel
import ru.ixsalix.quantool.R

class IconPickerDialog : DialogFragment(), IconSelectionListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_icons_list, null)
        val recyclerView: RecyclerView = dialogView.findViewById(R.id.recyclerView)

        val spanCount = 4
        val layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)

        // Regular codes come before brand codes in one combined list. For example, with 3 regular
        // and 2 brand codes, positions 0–2 are regular and 3–4 are brand.
        val iconCodes = arrayListOf<String>()
        iconCodes += resources.getStringArray(R.array.icon_codes_regular)
        iconCodes += resources.getStringArray(R.array.icon_codes_brands)
        // createFromAsset reads the font file each time the dialog is built and throws if the
        // asset is missing.
        val typefaceRegular = Typeface.createFromAsset(context!!.assets, "fa-regular-400.ttf")
        val typefaceBrands = Typeface.createFromAsset(context!!.assets, "fa-brands-400.ttf")

        val iconAdapter = IconAdapter(
            iconCodes = iconCodes,
            typefaceRegular = typefaceRegular,
            typefaceBrands = typefaceBrands,
            iconSelectionListener = this
        )

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = iconAdapter

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.choose_icon))
        builder.setView(dialogView)
        return builder.create()
    }

    /**
     * Sets the chosen icon on the configure screen's view model and closes the dialog.
     */
    override fun onIconSelected(icon: String, iconType: Int) {
        // Scoping the view model to requireActivity() gives this dialog the same instance as its
        // host activity. A fragment-scoped provider would give the dialog its own separate
        // instance instead.
        ViewModelProviders.of(requireActivity()).get(WidgetConfigViewModel::class.java).setIcon(icon, iconType)
        dismiss()
    }

    companion object {
        fun newInstance(): IconPickerDialog = IconPickerDialog()
    }
}
