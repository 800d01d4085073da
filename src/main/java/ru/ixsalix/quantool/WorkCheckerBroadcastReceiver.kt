/*
 * Reacts to two system broadcasts: connecting power re-adds all scheduled works, and replacing the
 * app's package schedules a repair worker. Each also records an analytics event, and any other
 * action is ignored.
 */
package ru.ixsalix.quantool

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.Analytics
import app.widget.WorkSetupHelper

class WorkCheckerBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            Intent.ACTION_POWER_CONNECTED -> {
                WorkSetupHelper.addAllWorks(context)
                Analytics.onPowerConnected(context)
            }
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                WorkSetupHelper.scheduleRepairWorker(context)
                Analytics.storeVersionChanged(context)
            }
        }
    }

}
