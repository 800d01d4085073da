package app.widget

import ru.ixsalix.quantool.R

/**
 * View ids that the step fragments and the picker look up.
 */
object ViewIds {
    const val toolbar = R.id.toolbar
    const val notificationSwitch = R.id.notificationSwitch
    const val enableNotifyConditionCheckBox = R.id.enableNotifyConditionCheckBox
    const val notificationConditionContainer = R.id.notificationConditionContainer
    const val comparisonConditionContainer = R.id.comparisonConditionContainer
    const val conditionSpinner = R.id.conditionSpinner
    const val comparisonValueEditText = R.id.comparisonValueEditText
    const val explanationLayout = R.id.explanationLayout
    const val buttonDontShow = R.id.buttonDontShow
    const val buttonOk = R.id.buttonOk
    const val loadingLayout = R.id.loadingLayout
    const val webView = R.id.webView
}
