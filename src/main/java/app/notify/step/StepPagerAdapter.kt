/*
 * Creates a fresh step fragment for each stepper position. With getCount fixed at 3, positions 0
 * and 1 give the request and extraction steps, and position 2 falls to the else branch.
 */
package app.notify.step

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.stepstone.stepper.Step
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

// The wizard's three steps: request, extraction, notify condition
class StepPagerAdapter(fm: FragmentManager, context: Context) : AbstractFragmentStepAdapter(fm, context) {

    override fun createStep(position: Int): Step {
        return when (position) {
            0 -> RequestSetupFragment()
            1 -> ExtractSetupFragment()
            else -> NotifyConditionFragment()
        }
    }

    override fun getCount(): Int = 3
}
