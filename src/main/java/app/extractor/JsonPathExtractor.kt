/*
 * Reads values from a JSON response body with the template's JsonPath expression and returns them
 * as newline-separated text. A configuration is built from the library defaults plus three
 * options, the body is parsed once into a document context, and the path is either taken from
 * JsonPath's process-wide path cache or compiled and stored there before being read. Only jsonPath
 * is taken from the template, and the class keeps no state of its own between calls.
 */
package app.extractor

import app.entity.TemplateEntity
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.EvaluationListener
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.Option
import com.jayway.jsonpath.Predicate
import com.jayway.jsonpath.internal.Utils
import com.jayway.jsonpath.spi.cache.CacheProvider
import com.jayway.jsonpath.spi.json.JsonProvider
import com.jayway.jsonpath.spi.mapper.MappingProvider
import retrofit2.Response
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.EnumSet
import java.util.LinkedList

class JsonPathExtractor : ResponseExtractor {
    override fun extract(response: Response<String>, templateEntity: TemplateEntity): String {
        // Default configuration
        val defaults = Configuration.defaultConfiguration()
        // The base configuration starts with no options and no listeners, so the merged set built
        // below ends up holding just the three extra options.
        val defaultOptions = EnumSet.noneOf(Option::class.java)
        val defaultListeners = ArrayList<EvaluationListener>()
        val defaultJsonProvider = defaults.jsonProvider()
        val fallbackDefaults = Configuration.defaultConfiguration()
        val jsonProvider = defaultJsonProvider ?: fallbackDefaults.jsonProvider()
        val mappingProvider = fallbackDefaults.mappingProvider()
        val defaultConf = Configuration.builder().jsonProvider(jsonProvider).mappingProvider(mappingProvider)
            .options(defaultOptions).evaluationListener(defaultListeners).build()

        // Configuration with the extra options
        val extraOptions = arrayOf(
            Option.DEFAULT_PATH_LEAF_TO_NULL,
            Option.ALWAYS_RETURN_LIST,
            Option.SUPPRESS_EXCEPTIONS
        )
        val mergedOptions = EnumSet.noneOf(Option::class.java)
        mergedOptions.addAll(defaultConf.options)
        // ALWAYS_RETURN_LIST makes every read come back as a list, which the cast further down
        // depends on; DEFAULT_PATH_LEAF_TO_NULL gives null for a missing leaf, and
        // SUPPRESS_EXCEPTIONS keeps path errors from being thrown.
        mergedOptions.addAll(Arrays.asList(*extraOptions))
        val confOptions = EnumSet.noneOf(Option::class.java)
        var confJsonProvider: JsonProvider? = defaultConf.jsonProvider()
        var confMappingProvider: MappingProvider? = defaultConf.mappingProvider()
        confOptions.addAll(mergedOptions)
        val confListeners = defaultConf.evaluationListeners ?: Collections.emptyList<EvaluationListener>()
        if (confJsonProvider == null || confMappingProvider == null) {
            val providerDefaults = Configuration.defaultConfiguration()
            if (confJsonProvider == null) {
                confJsonProvider = providerDefaults.jsonProvider()
            }
            if (confMappingProvider == null) {
                confMappingProvider = providerDefaults.mappingProvider()
            }
        }
        val conf = Configuration.builder().jsonProvider(confJsonProvider).mappingProvider(confMappingProvider)
            .options(confOptions).evaluationListener(confListeners).build()

        // Parse the response body
        val parseContext = JsonPath.using(conf)
        val json = response.body()
        // A null or empty body throws IllegalArgumentException here, before any parsing.
        Utils.notEmpty(json, "json string can not be null or empty", *arrayOf<Any>())
        val parsedJson = conf.jsonProvider().parse(json)
        val jsonContext = parseContext.parse(parsedJson)

        // Compile the path through the cache and read it
        val jsonPath = templateEntity.jsonPath
        val filters = arrayOf<Predicate>()
        Utils.notEmpty(jsonPath, "path can not be null or empty", *arrayOf<Any>())
        val cache = CacheProvider.getCache()
        val trimmedPath = jsonPath.trim()
        // With no filters the key is the trimmed path followed by the string form of an empty
        // list, so a path of " $.items[*].name " is cached under "$.items[*].name[]".
        val cacheKey = Utils.concat(
            *arrayOf<CharSequence>(trimmedPath, LinkedList(Arrays.asList(*filters)).toString())
        )
        // get also marks the key as the most recently used.
        val cachedPath = cache.get(cacheKey)
        val result: Any?
        if (cachedPath != null) {
            result = jsonContext.read<Any?>(cachedPath)
        } else {
            Utils.notEmpty(trimmedPath, "json can not be null or empty", *arrayOf<Any>())
            val compiledPath = JsonPath.compile(trimmedPath, *filters)
            // put queues the key as the most recently used and evicts the least recently used
            // path past the cache's limit.
            cache.put(cacheKey, compiledPath)
            result = jsonContext.read<Any?>(compiledPath)
        }
        val values = result as List<*>

        var textShown = ""
        for (i in 0 until values.size) {
            val value = values[i]
            textShown += "${if (i > 0) "\n" else ""}${value?.toString()}"
        }
        return textShown
    }
}
