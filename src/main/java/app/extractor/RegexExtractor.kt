package app.extractor

import app.entity.TemplateEntity
import retrofit2.Response
import java.util.regex.Pattern

/**
 * Regex extractor
 */
class RegexExtractor : ResponseExtractor {
    override fun extract(response: Response<String>, templateEntity: TemplateEntity): String {
        val pattern = Pattern.compile(templateEntity.regexInput)
        val body = response.body()
        var values: MutableList<String> = arrayListOf()

        //Loop through the matches and save each one
        val regexMatcher = pattern.matcher(body)
        while (regexMatcher.find()) {

            // When there is a replacement, the pattern runs again on the matched text alone, so $1
            // and similar refer to groups within this match.
            val value:String = if (templateEntity.regexOutput.isBlank()) {
                //If there's no regex replace we just return match
                regexMatcher.group()
            } else {
                //Apply the replacement to the match
                regexMatcher.group().replace(pattern.toRegex(), templateEntity.regexOutput)
            }

            values.add(value)
        }

        // Maximum results check
        // Trimming works as in the selector extractor: the last or first maxResultsCount items are
        // kept.
        if (values.size > templateEntity.maxResultsCount) {
            values = if (templateEntity.resultsOnlyLast)
                values.drop(values.size - templateEntity.maxResultsCount).toMutableList()
            else
                values.dropLast(values.size - templateEntity.maxResultsCount).toMutableList()
        }

        // Reversal affects only the items that were kept.
        if (templateEntity.resultsReverse) values.reverse()

        //Join the results line by line
        var textShown = ""
        for (i in 0 until values.size) {
            val value = values[i]
            textShown += "${if (i > 0) "\n" else ""}${value.toString()}"
        }
        return textShown
    }
}
