/*
 * Parses an HTML response with jsoup, selects elements with the template's CSS query and returns
 * their texts one per line, after keeping at most maxResultsCount of them and optionally reversing
 * their order.
 */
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
        // The !! throws if the response has no body.
        val document = Jsoup.parse(response.body()!!)
        val cssQuery = templateEntity.cssInput
        Validate.notEmpty(cssQuery)
        val evaluator = QueryParser.parse(cssQuery)
        Validate.notNull(evaluator)
        Validate.notNull(document)
        // eachText skips matched elements that have no text, so fewer values than matches can come
        // back.
        var values: MutableList<String> = Collector.collect(evaluator, document).eachText()
        // Maximum results check
        // Keeps maxResultsCount items: the last ones when resultsOnlyLast, otherwise the first.
        // With 5 results and a maximum of 2, items 4-5 or 1-2 remain.
        if (values.size > templateEntity.maxResultsCount) {
            values = if (templateEntity.resultsOnlyLast)
                values.drop(values.size - templateEntity.maxResultsCount).toMutableList()
            else
                values.dropLast(values.size - templateEntity.maxResultsCount).toMutableList()
        }
        // Reversal runs after trimming: with 5 results, a maximum of 2 and resultsOnlyLast, the
        // output is item 5 then item 4.
        if (templateEntity.resultsReverse) values.reverse()

        var textShown = ""
        for (i in 0 until values.size) {
            val value = values[i]
            textShown += "${if (i > 0) "\n" else ""}$value"
        }
        return textShown
    }
}
