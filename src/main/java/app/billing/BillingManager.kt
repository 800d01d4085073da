package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

/**
 * Connects the store's billing client for the activity; BillingSetupListener records the outcome.
 */
class BillingManager(val activity: Activity, private val onReady: BillingReadyCallback) {

    var connected = false

    /** The billing response code of the last setup, -1 before any. */
    var connectionState = -1

    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(PurchasesUpdatedListener { _, _ -> })
        .enablePendingPurchases()
        .build()

    fun connect() {
        billingClient.startConnection(BillingSetupListener(this) { onReady() })
    }

    fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(FULL_VERSION_SKU))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(params) { _, _ -> }
    }

    companion object {
        const val FULL_VERSION_SKU = "full_version"
    }
}
