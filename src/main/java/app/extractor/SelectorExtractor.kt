package app.extractor

import app.entity.TemplateEntity
import j.a.c.f_2
import k.c0

/**
 * Selector extractor
 */
class SelectorExtractor : ResponseExtractor {
    override fun extract(response: c0<String>, templateEntity: TemplateEntity): String {
        val selection = d.b.a.a.d.o.a.h(response.b)
        val ownText = templateEntity.cssInput
        d.b.a.a.d.o.a.g(ownText)
        val evaluator = f_2.a(ownText)
        d.b.a.a.d.o.a.e(evaluator)
        d.b.a.a.d.o.a.e(selection)
        var iterations: MutableList<String> = d.b.a.a.d.o.a.a(evaluator, selection).c()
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
