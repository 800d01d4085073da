/*
 * Offers a two-item list. Item 0 launches TemplateSetupActivity with both optional arguments null
 * to start an empty template. Item 1 opens TemplateCodeDialog so a template code can be typed.
 * Either choice then dismisses this list dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.activities.templateconfig.TemplateSetupActivity

class TemplateChoiceDialog : DialogFragment(), DialogInterface.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val builder = AlertDialog.Builder(activity)

        val options = arrayOf(
            getString(R.string.empty_template),
            getString(R.string.load_from_code)
        )

        builder.setItems(options, this)
        return builder.create()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The indices follow the order of the options array, so reordering that array would swap
        // the actions.
        when (which) {
            0 ->{
                TemplateSetupActivity.launch(context!!,null,null)
                dismiss()
            }
            1 -> {
                // The code dialog goes on the activity's fragment manager, so it is not tied to
                // this fragment, which is dismissed right after.
                TemplateCodeDialog.newInstance()
                    .show(activity!!.supportFragmentManager,"TemplateCodeDialog")
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance(): TemplateChoiceDialog = TemplateChoiceDialog()
    }
}
