package app.extractor

import app.entity.TemplateEntity
import k.c0

interface ResponseExtractor {
    /**
     * Returns the text shown for this response under the template's rules.
     */
    fun extract(response: c0<String>, templateEntity: TemplateEntity): String
}
