package app.billing

import android.widget.Toast
import d.a.a.a.q
import d.a.a.a.s
import ru.ixsalix.quantool.R

class BillingSetupListener(
    private val host: BillingManager,
    private val onReady: () -> Unit
) : q {
    override fun a(billingResult: s) {
        // A response code of 0 means the billing client connected successfully
        if (billingResult.a != 0) {
            Toast.makeText(
                host.activity,
                host.activity.getString(R.string.billing_unavailable),
                Toast.LENGTH_LONG
            ).show()
            host.connected = false
        } else {
            host.connected = true
            // Started before onReady, which fires only on success.
            host.querySkuDetails()
            onReady()
        }
        // Stored on both paths, failure codes included.
        host.connectionState = billingResult.a
    }
}
