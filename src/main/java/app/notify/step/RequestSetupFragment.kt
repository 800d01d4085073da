/*
 * First step of the template editor. onSelected fills the name, address, parameter, rate, enabled
 * flag and both spinners from the template in the activity-scoped TemplateEditViewModel, and
 * verifyStep writes them back. The type spinner works differently: its listener writes a new type
 * into the template at once and calls applyPreset. A type change therefore reaches the next step
 * without waiting for verifyStep.
 */
package app.notify.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.stepstone.stepper.Step
import com.stepstone.stepper.VerificationError

import ru.ixsalix.quantool.R

// Fragment #1 - Request set up: name, page address and parameter, user agent, type, rate, enabled
class RequestSetupFragment : Fragment(), Step, AdapterView.OnItemSelectedListener {

    /**
     * This is the same activity-scoped view model as the other steps use, looked up again on each
     * access.
     */
    private val viewModel get() = ViewModelProviders.of(requireActivity()).get(TemplateEditViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_step_1, container, false)
    }

    override fun onSelected() {
        val template = viewModel.templateEntity
        requireView().findViewById<EditText>(R.id.nameEditText).setText(template.name)
        requireView().findViewById<EditText>(R.id.uriEditText).setText(template.uri)
        requireView().findViewById<EditText>(R.id.uriParameterEditText).setText(template.uriCustomParameter)
        requireView().findViewById<EditText>(R.id.requestRateEditText).setText(template.requestRate.toString())
        requireView().findViewById<CheckBox>(R.id.enabledCheckBox).isChecked = template.enabled

        // User agent 1 is the desktop one (position 0), any other the mobile one (position 1, stored as 2)
        val userAgentSpinner = requireView().findViewById<Spinner>(R.id.userAgentSpinner)
        // Both spinner adapters are rebuilt each time the step is shown.
        userAgentSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.user_agents))
        // Example: a stored 1 selects position 0, while a stored 2, or any other value, selects
        // position 1.
        userAgentSpinner.setSelection(if (template.userAgent == 1) 0 else 1)

        // The position is the template type; the listener comes after the stored type is selected
        val typeSpinner = requireView().findViewById<Spinner>(R.id.templateTypeSpinner)
        typeSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.template_types))
        // The position equals the stored type, so the template_types array has to list the types
        // in code order 0 to 3.
        typeSpinner.setSelection(template.templateType)
        typeSpinner.onItemSelectedListener = this
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only a change of type resets the fields that do not apply to the new one
        if (position != viewModel.templateEntity.templateType) {
            // The type is stored before applyPreset runs. Example: with 1 stored, picking 3 sets
            // templateType to 3 and then calls applyPreset(3); picking 1 again does nothing.
            viewModel.templateEntity.templateType = position
            viewModel.applyPreset(position)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun verifyStep(): VerificationError? {
        val template = viewModel.templateEntity
        template.name = requireView().findViewById<EditText>(R.id.nameEditText).text.toString()
        template.uri = requireView().findViewById<EditText>(R.id.uriEditText).text.toString()
        template.uriCustomParameter = requireView().findViewById<EditText>(R.id.uriParameterEditText).text.toString()
        // Position 0 stores 1 and position 1 stores 2, the inverse of the mapping in onSelected.
        // templateType is not read here because the listener has already stored it.
        template.userAgent = if (requireView().findViewById<Spinner>(R.id.userAgentSpinner).selectedItemPosition == 0) 1 else 2
        // A blank or non-numeric rate keeps the previous value.
        template.requestRate = requireView().findViewById<EditText>(R.id.requestRateEditText).text.toString().toIntOrNull() ?: template.requestRate
        template.enabled = requireView().findViewById<CheckBox>(R.id.enabledCheckBox).isChecked
        // The step is always valid: no VerificationError is ever returned.
        return null
    }

    override fun onError(error: VerificationError) {
    }
}
