/*
 * Asks for a template code in a text field. The positive button launches TemplateSetupActivity
 * with the entered text as its third argument and null as its second. There is no negative button,
 * so the user leaves without a code by pressing back or tapping outside.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.activities.templateconfig.TemplateSetupActivity

class TemplateCodeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!

        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_template_code, null)
        val codeEditText : EditText = dialogView.findViewById(R.id.codeEditText)
        // Создаём построитель диалогового окна
        val builder = AlertDialog.Builder(activity).apply {
            setTitle(this@TemplateCodeDialog.getString(R.string.enter_template_code))
            setView(dialogView)
            setPositiveButton(this@TemplateCodeDialog.getString(R.string.ok)
            ) { dialog, which ->
                TemplateSetupActivity.launch(this@TemplateCodeDialog.context!!,null,codeEditText.text.toString())
                dismiss()
            }
        }
        return builder.create()
    }

    companion object {
        fun newInstance(): TemplateCodeDialog = TemplateCodeDialog()
    }
}
