/*
 * Every helper funnels into logEvent, which ignores its context and only logs the name and
 * parameters.
 */
package app

import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Stand-in for the analytics service: no service is reached, each event is written to the log.
 */
object Analytics {
    private const val TAG = "Analytics"

    fun logEvent(context: Context, name: String, params: Bundle?) {
        Log.i(TAG, "$name ${params ?: ""}")
    }

    fun logTemplateSetup(context: Context, source: String, requestRate: String, templateType: String) {
        logEvent(context, "template_setup", Bundle().apply {
            putString("source", source)
            putString("request_rate", requestRate)
            putString("template_type", templateType)
        })
    }

    fun onWidgetsEnabled(context: Context) = logEvent(context, "widgets_enabled", null)

    fun onWidgetsDisabled(context: Context) = logEvent(context, "widgets_disabled", null)

    fun onWidgetsRestored(context: Context) = logEvent(context, "widgets_restored", null)

    fun onPowerConnected(context: Context) = logEvent(context, "power_connected", null)

    fun storeVersionChanged(context: Context) = logEvent(context, "version_changed", null)
}
