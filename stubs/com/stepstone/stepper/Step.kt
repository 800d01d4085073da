package com.stepstone.stepper

/**
 * Stand-in for the stepper library's Step (the library is not served): a page of StepperLayout.
 */
interface Step {
    /** Null lets the stepper move on; an error keeps the step and is handed to [onError]. */
    fun verifyStep(): VerificationError?

    /** Called each time the step is shown, once its view exists. */
    fun onSelected()

    fun onError(error: VerificationError)
}
