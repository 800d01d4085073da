/*
 * Handles billing client connection events by updating the owning BillingManager. A failed setup
 * shows a long toast and clears connected. A successful one sets connected, asks the host to query
 * SKU details, then runs onReady.
 */
package app.billing

import android.widget.Toast
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import ru.ixsalix.quantool.R

class BillingSetupListener(
    private val host: BillingManager,
    private val onReady: () -> Unit
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // A response code of 0 means the billing client connected successfully
        if (billingResult.responseCode != 0) {
            Toast.makeText(
                host.activity,
                host.activity.getString(R.string.billing_unavailable),
                Toast.LENGTH_LONG
            ).show()
            host.connected = false
        } else {
            host.connected = true
            host.querySkuDetails()
            onReady()
        }
        // This is recorded on both branches, so a failure code stays next to connected = false.
        host.connectionState = billingResult.responseCode
    }

    override fun onBillingServiceDisconnected() {
        host.connected = false
    }
}
