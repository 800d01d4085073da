/*
 * Runs a step-by-step editor for one TemplateEntity and turns templates into shareable codes and
 * back. onCreate picks the starting template from how the screen was opened: a link with a
 * template_code query parameter, a parcelable extra, an in-app code string, or nothing. It hands
 * that template to the activity-scoped TemplateEditViewModel and attaches the StepPagerAdapter
 * steps to the StepperLayout. When the stepper finishes, onCompleted saves the view model's
 * template in the background, schedules its work if it is enabled, logs where it came from and
 * closes. The companion's encodeTemplate and decodeTemplate share single-letter query keys inside
 * a Base64 string.
 */
package ru.ixsalix.quantool.activities.templateconfig

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError
import app.Analytics
import app.widget.WorkSetupHelper
import app.notify.step.StepPagerAdapter
import app.notify.step.TemplateEditViewModel
import app.widget2.DatabaseRepository
import app.entity.TemplateEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import ru.ixsalix.quantool.R

class TemplateSetupActivity : AppCompatActivity(), StepperLayout.StepperListener {

    /**
     * Records which launch path supplied the start template: "new", "link", "edit" or "code". It
     * stays "new" when there is no intent. Only onCompleted reads it, for analytics.
     */
    private var templateSource = "new"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_setup)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val startTemplate: TemplateEntity
        when {
            intent == null -> {
                //запуск без намерения, создаём новый шаблон
                startTemplate = TemplateEntity()
            }
            // The branches are tried in order, so an absolute data URI wins: a link launch ignores
            // any parcelable or "template_code" extras the intent also carries.
            intent.data != null && intent.data!!.isAbsolute -> {
                //запуск с намерением и ссылкой, читаем код шаблона, если он есть
                val uri = intent.data
                val code: String?
                if (uri == null || !uri.isAbsolute || !uri.isHierarchical || uri.getQueryParameter("template_code") == null) {
                    code = ""
                } else {
                    code = uri.getQueryParameter("template_code")
                }

                // A parameter that is present but blank, such as "?template_code=", also gives a
                // new template with no error toast.
                startTemplate = if (code.isNullOrBlank()) {
                    //шаблон пустой
                    TemplateEntity()
                } else {
                    //шаблон непустой, необходимо расшифровать код
                    // обрабатываем код может упасть на декодировании
                    try {
                        // Invalid Base64 makes decodeTemplate throw, and the catch below turns
                        // that into a toast and a blank template.
                        decodeTemplate(uri.getQueryParameter("template_code")!!)
                    } catch (e: Exception) {
                        Toast.makeText(this, getString(R.string.incorrect_template_code), Toast.LENGTH_LONG).show()
                        TemplateEntity()
                    }
                }
                // This is set even when decoding failed and the blank fallback template was used.
                templateSource = "link"
            }
            else -> {
                //запуск с намерением, читаем данные из намерения
                val template = intent.getParcelableExtra<TemplateEntity?>(ARG_PARCELABLE_TEMPLATE)
                // This in-app code is only looked at when no parcelable template was passed,
                // because the template check below comes first.
                val code = intent.getStringExtra("template_code")
                //получен парселабл конкретного шаблона
                if (template != null) {
                    startTemplate = template
                    // An existing template is edited in place: the same entity goes into the view
                    // model and is saved in onCompleted.
                    templateSource = "edit"
                } else if (code != null) {
                    //передали код внутри приложения
                    //обрабатываем код может упасть на декодировании
                    startTemplate = try {
                        decodeTemplate(code)
                    } catch (e: Exception) {
                        Toast.makeText(this, getString(R.string.incorrect_template_code), Toast.LENGTH_LONG).show()
                        TemplateEntity()
                    }
                    // As with links, "code" is recorded even when decoding fell back to a blank
                    // template.
                    templateSource = "code"
                } else {
                    //иначе создаём новый шаблон из ничего
                    startTemplate = TemplateEntity()
                    templateSource = "new"
                }
            }
        }

        //создаём вью модель и даём ей в работу начальный шаблон
        val viewModel = ViewModelProviders.of(this).get(TemplateEditViewModel::class.java)
        // The steps read and edit the template through this activity-scoped ViewModel, which keeps
        // the user's edits when a configuration change recreates the screen.
        if (!viewModel.hasTemplateEntity()) viewModel.setTemplateEntity(startTemplate)

        //подключаем экранный адаптер
        findViewById<StepperLayout>(R.id.stepperLayout).adapter = StepPagerAdapter(supportFragmentManager, this)
        //для обработки событий финиша - назначилька, кто будет обрабатывать
        findViewById<StepperLayout>(R.id.stepperLayout).setListener(this)
    }

    /**
     * StepperLayout calls this when the complete button on the last step is pressed. The template
     * read here is the object the steps edited through the shared view model.
     */
    override fun onCompleted(completeButton: View) {
        //сохранение шаблона и закрытие формы
        val viewModel = ViewModelProviders.of(this).get(TemplateEditViewModel::class.java)
        // getInstance may return null. The safe call below then skips the save, but an enabled
        // template is still sent to enqueueWork.
        val database = DatabaseRepository.getInstance(this)
        val template = viewModel.templateEntity
        // Room refuses main-thread writes; saving gives a new template its id, which the work needs
        CoroutineScope(Dispatchers.IO).launch {
            database?.saveTemplate(template)

            //активный шаблон через форму
            if (template.enabled) {
                // This runs after saveTemplate in the same coroutine, so scheduling only starts
                // once the save call has returned. A disabled template is saved but not scheduled
                // here.
                WorkSetupHelper.enqueueWork(applicationContext, template, runNow = true, replace = true)
            }
        }

        //центр аналитики
        Analytics.logTemplateSetup(this, templateSource,
                template.requestRate.toString(),
                template.templateType.toString())

        // The screen closes while the save and scheduling above go on in the background.
        this.finish()
    }

    /**
     * The remaining StepperListener callbacks are required by the interface and do nothing. Step
     * verification errors are not shown by the activity itself.
     */
    override fun onError(verificationError: VerificationError) {}
    override fun onStepSelected(newStepPosition: Int) {}
    override fun onReturn() {}

    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes the screen. Returning false
     * for every item leaves any further handling to the framework.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                //нажата кнопка "назад", закрываем экран
                finish()
            }
        }
        return false
    }

    companion object {
        /**
         * Either argument may be null. When both are given, onCreate prefers the parcelable and
         * ignores the code. With neither, the screen starts a new template.
         */
        fun launch(context: Context, templateEntity: TemplateEntity?, code: String?) {
            val intent = Intent(context, TemplateSetupActivity::class.java)
            if (templateEntity != null) intent.putExtra(ARG_PARCELABLE_TEMPLATE, templateEntity)
            if (code != null) intent.putExtra("template_code", code)
            context.startActivity(intent)
        }

        //Utils
        //Кодирование шаблона для пересылки (ников и всё такое)
        fun encodeTemplate(templateEntity: TemplateEntity): String {
            // Literal "+" is swapped for the "[[-plus-]]" marker before URL encoding because
            // getQueryParameter turns "+" into a space on decoding. For example, the name "a+b" is
            // written as "a=a%5B%5B-plus-%5D%5Db" and restored by decodeTemplate.
            val query = "a=${URLEncoder.encode(templateEntity.name.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "b=${URLEncoder.encode(templateEntity.uri.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "c=${URLEncoder.encode(templateEntity.uriCustomParameter.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "d=${templateEntity.userAgent}&" +
                    "e=${templateEntity.templateType}&" +
                    "f=${templateEntity.requestRate}&" +
                    "g=${templateEntity.maxResultsCount}&" +
                    "h=${URLEncoder.encode(templateEntity.compareWith.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "i=${templateEntity.condition}&" +
                    "j=${URLEncoder.encode(templateEntity.regexInput.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "k=${URLEncoder.encode(templateEntity.regexOutput.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "l=${URLEncoder.encode(templateEntity.cssInput.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "t=${URLEncoder.encode(templateEntity.jsonPath.replace("+", "[[-plus-]]"), "utf-8")}&" +
                    "m=${templateEntity.connectionTimeout}&" +
                    "n=${templateEntity.socketTimeout}&" +
                    "o=${if (templateEntity.notification) 1 else 0}&" +
                    "p=${if (templateEntity.notifyOnlyOnCondition) 1 else 0}&" +
                    "q=${if (templateEntity.resultsOnlyLast) 1 else 0}&" +
                    "r=${if (templateEntity.resultsReverse) 1 else 0}"
            // NO_WRAP keeps the code on one line with no line breaks, matching the NO_WRAP flag
            // that decodeTemplate uses. Numeric fields and the 1/0 flags are written above without
            // URL encoding.
            return Base64.encodeToString(query.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }

        //Декодирование пересланного шаблона
        fun decodeTemplate(base64String: String): TemplateEntity {
            // Base64.decode throws IllegalArgumentException on malformed input. Both callers in
            // onCreate catch that. The bytes become a string in the platform default charset,
            // which is UTF-8 on Android.
            val query = String(Base64.decode(base64String, Base64.NO_WRAP))
            // The query is wrapped in a placeholder hierarchical URI only so that Uri's query
            // parser can read the fields; the scheme and host are never read.
            val uri = Uri.parse("empty://empty?$query")

            // getQueryParameter decodes percent escapes and turns "+" back into spaces. The plus
            // marker is replaced after that decoding.
            val name = (uri.getQueryParameter("a") ?: "").replace("[[-plus-]]", "+")
            val templateUrl = (uri.getQueryParameter("b") ?: "").replace("[[-plus-]]", "+")
            val uriCustomParameter = (uri.getQueryParameter("c") ?: "").replace("[[-plus-]]", "+")
            // A missing or non-numeric value falls back to a default. For example, an absent "f"
            // or "f=abc" gives a requestRate of 60, and the timeouts below default to 30.
            val userAgent = uri.getQueryParameter("d")?.toIntOrNull() ?: 1
            val templateType = uri.getQueryParameter("e")?.toIntOrNull() ?: 0
            val delayBetweenRequests = uri.getQueryParameter("f")?.toIntOrNull() ?: 60
            val maxResultsCount = uri.getQueryParameter("g")?.toIntOrNull() ?: 1
            // Flags are true only for exactly 1: "q=1" gives true, while "q=2", "q=yes" or no "q"
            // gives false.
            val resultsOnlyLast = (uri.getQueryParameter("q")?.toIntOrNull() ?: 0) == 1
            val resultsReverse = (uri.getQueryParameter("r")?.toIntOrNull() ?: 0) == 1
            // Text fields default to an empty string when their key is absent, before the plus
            // marker is restored.
            val compareWith = (uri.getQueryParameter("h") ?: "").replace("[[-plus-]]", "+")
            val condition = uri.getQueryParameter("i")?.toIntOrNull() ?: 0
            val regExpr = (uri.getQueryParameter("j") ?: "").replace("[[-plus-]]", "+")
            val regExprFormat = (uri.getQueryParameter("k") ?: "").replace("[[-plus-]]", "+")
            //параметр "s" разбирается, но в шаблон не передаётся
            val regExprFilter = (uri.getQueryParameter("s") ?: "").replace("[[-plus-]]", "+")
            val cssExpr = (uri.getQueryParameter("l") ?: "").replace("[[-plus-]]", "+")
            val jsonExpr = (uri.getQueryParameter("t") ?: "").replace("[[-plus-]]", "+")
            val connectionTimeout = uri.getQueryParameter("m")?.toIntOrNull() ?: 30
            val socketTimeout = uri.getQueryParameter("n")?.toIntOrNull() ?: 30
            val notificationsOn = (uri.getQueryParameter("o")?.toIntOrNull() ?: 0) == 1
            val notifyOnlyOnCondition = (uri.getQueryParameter("p")?.toIntOrNull() ?: 0) == 1

            // Only the fields listed here come from the code. Any other TemplateEntity property
            // takes its constructor default, so decoding never restores values that encodeTemplate
            // does not write.
            return TemplateEntity(
                    name = name,
                    uri = templateUrl,
                    uriCustomParameter = uriCustomParameter,
                    userAgent = userAgent,
                    templateType = templateType,
                    requestRate = delayBetweenRequests,
                    maxResultsCount = maxResultsCount,
                    resultsOnlyLast = resultsOnlyLast,
                    resultsReverse = resultsReverse,
                    compareWith = compareWith,
                    condition = condition,
                    regexInput = regExpr,
                    regexOutput = regExprFormat,
                    cssInput = cssExpr,
                    jsonPath = jsonExpr,
                    connectionTimeout = connectionTimeout,
                    socketTimeout = socketTimeout,
                    notification = notificationsOn,
                    notifyOnlyOnCondition = notifyOnlyOnCondition
            )
        }

        /**
         * The key is private, so callers outside this class pass a template in through launch.
         */
        private const val ARG_PARCELABLE_TEMPLATE = "arg_parcelable_template"
    }
}
