/*
 * Drives one stepper page where the user chooses whether a template notifies and, optionally, only
 * when a comparison condition holds. onSelected loads the shared TemplateEditViewModel (scoped to
 * the activity) into the widgets and attaches listeners. onCheckedChanged and onItemSelected then
 * write edits straight into templateEntity. verifyStep checks the comparison value and writes the
 * widget state once more before the stepper moves on. Widget enabled states cascade: the switch
 * gates the checkbox, and the checkbox gates the spinner and value field.
 */
package app.notify.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.stepstone.stepper.Step
import com.stepstone.stepper.VerificationError

import ru.ixsalix.quantool.R

// Fragment #3 - Notify Condition set up
class NotifyConditionFragment : Fragment(), Step,
    CompoundButton.OnCheckedChangeListener,
    AdapterView.OnItemSelectedListener {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_step_3, container, false)
    }

    /**
     * Only checks the number when the value field is enabled and the spinner is not at position 0;
     * for example "12.5" passes, while "abc" or an empty field throws NumberFormatException and
     * returns the error, which the stepper hands to onError.
     */
    override fun verifyStep(): VerificationError? {
            if(requireView().findViewById<AppCompatEditText>(R.id.comparisonValueEditText).isEnabled){
                val textToValidate = requireView().findViewById<AppCompatEditText>(R.id.comparisonValueEditText).text.toString()
                if(requireView().findViewById<AppCompatSpinner>(R.id.conditionSpinner).selectedItemPosition != 0)
                    try{
                        textToValidate.toDouble()
                    }catch(e: NumberFormatException){
                        return VerificationError(getString(R.string.condition_rules))
                    }
            }

        val viewModel = ViewModelProviders.of(activity!!).get(TemplateEditViewModel::class.java)

        // Write values to view model
            viewModel.templateEntity.notification = requireView().findViewById<Switch>(R.id.notificationSwitch).isChecked
            viewModel.templateEntity.notifyOnlyOnCondition = requireView().findViewById<AppCompatCheckBox>(R.id.enableNotifyConditionCheckBox).isChecked

        // Write condition settings
            if(requireView().findViewById<AppCompatCheckBox>(R.id.enableNotifyConditionCheckBox).isChecked){
                viewModel.templateEntity.condition = requireView().findViewById<AppCompatSpinner>(R.id.conditionSpinner).selectedItemPosition
                viewModel.templateEntity.compareWith = requireView().findViewById<AppCompatEditText>(R.id.comparisonValueEditText).text.toString()
            }

        return null
    }

    override fun onSelected() {
        val viewModel = ViewModelProviders.of(activity!!).get(TemplateEditViewModel::class.java)

        // Type 2 hides both condition sections, and types 0, 1 and 3 show them; any other type
        // leaves visibility as the layout or an earlier call set it.
        when (viewModel.templateEntity.templateType) {
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.notificationConditionContainer).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.comparisonConditionContainer).visibility = View.GONE
            }
            0, 1, 3 -> {
                requireView().findViewById<LinearLayout>(R.id.notificationConditionContainer).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.comparisonConditionContainer).visibility = View.VISIBLE
            }}

        // Listeners are attached before the stored values are applied, so the isChecked
        // assignments below run onCheckedChanged, which writes the same values back and updates
        // the enabled states.
        requireView().findViewById<Switch>(R.id.notificationSwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.enableNotifyConditionCheckBox).setOnCheckedChangeListener(this)

        requireView().findViewById<Switch>(R.id.notificationSwitch).isChecked = viewModel.templateEntity.notification
        requireView().findViewById<AppCompatCheckBox>(R.id.enableNotifyConditionCheckBox).isChecked = viewModel.templateEntity.notifyOnlyOnCondition

        // Spinner for condition list
        ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            resources.getStringArray(R.array.result_comparison_conditions)
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Assign the adapter to the spinner
            requireView().findViewById<AppCompatSpinner>(R.id.conditionSpinner).adapter = adapter
        }
        // The saved index must be valid for the string array adapter set just above.
        requireView().findViewById<AppCompatSpinner>(R.id.conditionSpinner).setSelection(viewModel.templateEntity.condition)
        requireView().findViewById<AppCompatSpinner>(R.id.conditionSpinner).onItemSelectedListener = this

        requireView().findViewById<AppCompatEditText>(R.id.comparisonValueEditText).setText(viewModel.templateEntity.compareWith)

        // These run in this order on purpose: if notification is off, setCheckBoxEnabled unchecks
        // the box, the listener then sets notifyOnlyOnCondition to false, and the next call reads
        // that updated false value and disables the condition widgets.
        setCheckBoxEnabled(viewModel.templateEntity.notification)
        setConditionEnabled(viewModel.templateEntity.notifyOnlyOnCondition)
    }
    fun setConditionEnabled(b: Boolean){
        requireView().findViewById<AppCompatSpinner>(R.id.conditionSpinner).isEnabled = b
        requireView().findViewById<AppCompatEditText>(R.id.comparisonValueEditText).isEnabled = b
    }

    /**
     * Both the switch and the checkbox share this handler, and it tells them apart by view id; an
     * unknown or null view changes nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val viewModel = ViewModelProviders.of(activity!!).get(TemplateEditViewModel::class.java)
        when (buttonView?.id) {
            R.id.notificationSwitch -> {
                viewModel.templateEntity.notification = isChecked
                setCheckBoxEnabled(isChecked)
            }
            R.id.enableNotifyConditionCheckBox -> {
                viewModel.templateEntity.notifyOnlyOnCondition = isChecked
                setConditionEnabled(isChecked)
            }
        }
    }

    /**
     * No selection leaves the last stored condition untouched.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Stores the raw list position, which is the same index onSelected passes back to
     * setSelection.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val viewModel = ViewModelProviders.of(activity!!).get(TemplateEditViewModel::class.java)
        viewModel.templateEntity.condition = position
    }

    /**
     * Shows the message from the VerificationError that verifyStep returned.
     */
    override fun onError(error: VerificationError) {
        Toast.makeText(context,error.errorMessage,  Toast.LENGTH_SHORT).show()
    }
    /**
     * Disabling also unchecks the box, which through onCheckedChanged clears notifyOnlyOnCondition
     * and disables the spinner and value field; enabling leaves the checked state as it was.
     */
    fun setCheckBoxEnabled(b: Boolean){
        requireView().findViewById<AppCompatCheckBox>(R.id.enableNotifyConditionCheckBox).isEnabled = b
        if(!b){
            requireView().findViewById<AppCompatCheckBox>(R.id.enableNotifyConditionCheckBox).isChecked = false

        }
    }

}
