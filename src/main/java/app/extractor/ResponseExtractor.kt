/*
 * Contract for turning a string response into display text using a template.
 */
package app.extractor

import app.entity.TemplateEntity
import retrofit2.Response

interface ResponseExtractor {
    fun extract(response: Response<String>, templateEntity: TemplateEntity): String
}
