/*
 * Shows an alert explaining battery optimization, with two buttons that share one click handler.
 * The negative button first writes false to "show_start_dialog" in the private "main_prefs"
 * preferences. Either button then opens the system screen that asks to exempt this app from
 * battery optimization, and closes the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.ixsalix.quantool.R

class BatteryOptimizationDialog : DialogFragment(), DialogInterface.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!

        val builder = AlertDialog.Builder(activity)

        val messageText = getString(R.string.battery_explain_message)
        builder.setMessage(messageText)

        builder.setPositiveButton("\u041e\u043a", this)

        val dontShowAgain = getString(R.string.dont_show_again)
        builder.setNegativeButton(dontShowAgain, this)
        val dialog = builder.create()

        return dialog
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // "Don't show again" stores the flag; both buttons then open the system request
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                val prefs = context!!
                    .getSharedPreferences("main_prefs", android.content.Context.MODE_PRIVATE)
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background, so the flag is visible to later reads right away.
                prefs.edit().putBoolean("show_start_dialog", false).apply()
            }
        }
        val packageName = context!!.packageName
        val intent = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            // The "package:" URI tells the settings action which app the exemption request is for,
            // here the app's own package.
            data = Uri.parse("package:$packageName")
        }
        startActivity(intent)
        dismiss()
    }
    companion object {
        fun newInstance(): BatteryOptimizationDialog =
            BatteryOptimizationDialog()
    }
}
