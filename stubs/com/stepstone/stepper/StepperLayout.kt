package com.stepstone.stepper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

/**
 * Stand-in for the stepper library's StepperLayout (the library is not served). It shows the
 * adapter's steps one at a time above its own Back, Next and Complete buttons. Next asks the shown
 * step's verifyStep(): null moves on to the next step (whose onSelected() runs), an error goes to
 * the step's and the listener's onError. Complete, on the last step, calls onCompleted. Back shows
 * the step before, or calls onReturn on the first step.
 */
class StepperLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface StepperListener {
        fun onCompleted(completeButton: View)
        fun onError(verificationError: VerificationError)
        fun onStepSelected(newStepPosition: Int)
        fun onReturn()
    }

    private val container = FrameLayout(context).apply { id = View.generateViewId() }
    private val backButton = Button(context).apply { text = "Back" }
    private val nextButton = Button(context).apply { text = "Next" }
    private val completeButton = Button(context).apply { text = "Complete" }
    private var listener: StepperListener? = null
    private var step: Step? = null

    var currentStepPosition = 0
        private set

    /** Setting the adapter shows its first step once the layout is attached. */
    var adapter: AbstractFragmentStepAdapter? = null
        set(value) {
            field = value
            post { showStep(0) }
        }

    init {
        orientation = VERTICAL
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val buttons = LinearLayout(context)
        listOf(backButton, nextButton, completeButton).forEach { buttons.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        backButton.setOnClickListener { goBack() }
        nextButton.setOnClickListener { goNext(it) }
        completeButton.setOnClickListener { goNext(it) }
    }

    fun setListener(listener: StepperListener) {
        this.listener = listener
    }

    private fun showStep(position: Int) {
        val adapter = adapter ?: return
        val newStep = adapter.createStep(position)
        adapter.fragmentManager.beginTransaction().replace(container.id, newStep as Fragment).commitNow()
        step = newStep
        currentStepPosition = position
        val last = position == adapter.getCount() - 1
        nextButton.visibility = if (last) GONE else VISIBLE
        completeButton.visibility = if (last) VISIBLE else GONE
        newStep.onSelected()
    }

    private fun goNext(button: View) {
        val current = step ?: return
        val error = current.verifyStep()
        when {
            error != null -> {
                current.onError(error)
                listener?.onError(error)
            }
            currentStepPosition == adapter!!.getCount() - 1 -> listener?.onCompleted(button)
            else -> {
                showStep(currentStepPosition + 1)
                listener?.onStepSelected(currentStepPosition)
            }
        }
    }

    private fun goBack() {
        if (step == null) return
        if (currentStepPosition == 0) {
            listener?.onReturn()
        } else {
            showStep(currentStepPosition - 1)
            listener?.onStepSelected(currentStepPosition)
        }
    }
}
