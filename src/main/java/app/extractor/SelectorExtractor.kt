package app.extractor

import app.entity.TemplateEntity
import org.jsoup.Jsoup
import org.jsoup.helper.Validate
import org.jsoup.select.Collector
import org.jsoup.select.QueryParser
import retrofit2.Response

/**
 * Selector extractor
 */
class SelectorExtractor : ResponseExtractor {
    override fun extract(response: Response<String>, templateEntity: TemplateEntity): String {
        val selection = Jsoup.parse(response.body()!!)
        val ownText = templateEntity.cssInput
        Validate.notEmpty(ownText)
        val evaluator = QueryParser.parse(ownText)
        Validate.notNull(evaluator)
        Validate.notNull(selection)
        var iterations: MutableList<String> = Collector.collect(evaluator, selection).eachText()
        // Maximum results check
        val textSelectedSize = iterations.size
        // Keeps maxResultsCount items: the last ones when resultsOnlyLast, otherwise the first.
        // With 5 results and a maximum of 2, items 4-5 or 1-2 remain.
        if (textSelectedSize > templateEntity.maxResultsCount) {
            iterations = if (templateEntity.resultsOnlyLast)
                iterations.drop(iterations.size - templateEntity.maxResultsCount).toMutableList()
            else
                iterations.dropLast(iterations.size - templateEntity.maxResultsCount).toMutableList()
        }
        // Reversal comes after trimming, so it reorders only the kept items.
        if (templateEntity.resultsReverse) iterations.reverse()

        var textShown = ""
        for (i in 0 until iterations.size) {
            val value = iterations[i]
            textShown += "${if (i > 0) "\n" else ""}$value"
        }
        return textShown
    }
}
