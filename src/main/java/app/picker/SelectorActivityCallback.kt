package app.picker

import android.app.Activity
import android.content.Intent

/**
 * Sets each picked path as the activity's result, so finishing with "done" hands back the last one.
 */
class SelectorActivityCallback(private val activity: Activity) : PathCallback {

    companion object {
        const val EXTRA_PATH = "css_path"
    }

    override fun deliverPath(path: String) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PATH, path))
    }
}
