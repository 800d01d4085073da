/*
 * Second step of the template editor. onSelected shows the inputs for the template type held in
 * the activity-scoped TemplateEditViewModel and fills them from the shared template. verifyStep
 * copies every field back into that template. The CSS picker writes a picked path into both the
 * template and the field. All steps read and write the same templateEntity, so values stored by
 * one step are what the next step's onSelected shows.
 */
package app.notify.step

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.picker.SelectorActivityCallback

import com.stepstone.stepper.Step
import com.stepstone.stepper.VerificationError

import ru.ixsalix.quantool.R
import ru.ixsalix.quantool.activities.picker.SelectorActivity

// Fragment #2 - Extraction set up: the fields of the template's type
class ExtractSetupFragment : Fragment(), Step {

    /**
     * This is a getter, not a stored value: each use asks the activity's ViewModelProvider, which
     * returns the one instance shared by every step fragment of that activity.
     */
    private val viewModel get() = ViewModelProviders.of(requireActivity()).get(TemplateEditViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_step_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.pickCssButton).setOnClickListener { pickCss() }
    }

    /**
     * The CSS picker loads the template's page; the path of the tapped element comes back in
     * onActivityResult into the CSS selector field and the template.
     */
    private fun pickCss() {
        SelectorActivity.start(this, viewModel.templateEntity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The path is read before the checks, so a cancelled result or one without data gives null
        // and is ignored.
        val path = data?.getStringExtra(SelectorActivityCallback.EXTRA_PATH)
        // Only request code 0 with RESULT_OK and a non-null path is accepted; anything else leaves
        // the template and the field untouched.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && path != null) {
            viewModel.templateEntity.cssInput = path
            // The field must be updated as well, because verifyStep reads cssEditText back and
            // would otherwise overwrite the picked path with the old text.
            requireView().findViewById<EditText>(R.id.cssEditText).setText(path)
        }
    }

    override fun onSelected() {
        val template = viewModel.templateEntity
        // Type 0 CSS selector, 1 regular expression, 2 page status code, 3 JSON path
        val type = template.templateType
        // Example: type 2 shows only the timeouts, while type 3 shows the JSON path field and the
        // results options but neither the CSS nor the regex inputs.
        requireView().findViewById<View>(R.id.cssContainer).visibility = if (type == 0) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.regexContainer).visibility = if (type == 1) View.VISIBLE else View.GONE
        // Here the edit text itself is toggled, not a container around it.
        requireView().findViewById<View>(R.id.jsonPathEditText).visibility = if (type == 3) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.resultsContainer).visibility = if (type != 2) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.timeoutsContainer).visibility = if (type == 2) View.VISIBLE else View.GONE

        // Every field is filled, hidden ones too, so verifyStep later reads back the stored values
        // for inputs the current type does not use.
        requireView().findViewById<EditText>(R.id.cssEditText).setText(template.cssInput)
        requireView().findViewById<EditText>(R.id.regexInputEditText).setText(template.regexInput)
        requireView().findViewById<EditText>(R.id.regexOutputEditText).setText(template.regexOutput)
        requireView().findViewById<EditText>(R.id.jsonPathEditText).setText(template.jsonPath)
        requireView().findViewById<EditText>(R.id.resultsCountEditText).setText(template.maxResultsCount.toString())
        requireView().findViewById<CheckBox>(R.id.onlyLastCheckBox).isChecked = template.resultsOnlyLast
        requireView().findViewById<CheckBox>(R.id.reverseCheckBox).isChecked = template.resultsReverse
        requireView().findViewById<EditText>(R.id.connectionTimeoutEditText).setText(template.connectionTimeout.toString())
        requireView().findViewById<EditText>(R.id.socketTimeoutEditText).setText(template.socketTimeout.toString())
    }

    override fun verifyStep(): VerificationError? {
        val template = viewModel.templateEntity
        // Every field is written back whatever its visibility; hidden inputs still hold what
        // onSelected loaded, so they keep their values.
        template.cssInput = requireView().findViewById<EditText>(R.id.cssEditText).text.toString()
        template.regexInput = requireView().findViewById<EditText>(R.id.regexInputEditText).text.toString()
        template.regexOutput = requireView().findViewById<EditText>(R.id.regexOutputEditText).text.toString()
        template.jsonPath = requireView().findViewById<EditText>(R.id.jsonPathEditText).text.toString()
        // Empty or non-numeric text keeps the previous count: "" or "12a" gives null from
        // toIntOrNull and leaves maxResultsCount unchanged, while "15" stores 15; the timeouts
        // below follow the same rule.
        template.maxResultsCount = requireView().findViewById<EditText>(R.id.resultsCountEditText).text.toString().toIntOrNull() ?: template.maxResultsCount
        template.resultsOnlyLast = requireView().findViewById<CheckBox>(R.id.onlyLastCheckBox).isChecked
        template.resultsReverse = requireView().findViewById<CheckBox>(R.id.reverseCheckBox).isChecked
        template.connectionTimeout = requireView().findViewById<EditText>(R.id.connectionTimeoutEditText).text.toString().toIntOrNull() ?: template.connectionTimeout
        template.socketTimeout = requireView().findViewById<EditText>(R.id.socketTimeoutEditText).text.toString().toIntOrNull() ?: template.socketTimeout
        // This never reports an error, so the step always lets the stepper move on.
        return null
    }

    /**
     * Left empty because verifyStep never returns an error.
     */
    override fun onError(error: VerificationError) {
    }
}
