package com.stepstone.stepper.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.stepstone.stepper.Step

/**
 * Stand-in for the stepper library's fragment step adapter: makes the steps (fragments) that
 * StepperLayout shows through [fragmentManager].
 */
abstract class AbstractFragmentStepAdapter(val fragmentManager: FragmentManager, protected val context: Context) {

    /** A new step fragment for the position. */
    abstract fun createStep(position: Int): Step

    abstract fun getCount(): Int
}
