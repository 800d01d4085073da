package app.extractor

import app.entity.TemplateEntity
import d.c.a.f_2
import k.c0
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.EnumSet
import java.util.LinkedList

class JsonPathExtractor : ResponseExtractor {
    override fun extract(response: c0<String>, templateEntity: TemplateEntity): String {
        // Default configuration
        val defaults = d.c.a.a.a()
        val defaultOptions = EnumSet.noneOf(f_2::class.java)
        val defaultListeners = ArrayList<d.c.a.c_2>()
        val defaultJsonProvider = (defaults as d.c.a.h.b_2).a()
        defaultOptions.addAll(EnumSet.noneOf(f_2::class.java))
        val fallbackDefaults = d.c.a.a.a()
        val jsonProvider = defaultJsonProvider ?: (fallbackDefaults as d.c.a.h.b_2).a()
        val mappingProvider = (fallbackDefaults as d.c.a.h.b_2).a
        val defaultConf = d.c.a.a(jsonProvider, mappingProvider, defaultOptions, defaultListeners, null)

        // Configuration with the extra options
        val extraOptions = arrayOf(
            f_2.DEFAULT_PATH_LEAF_TO_NULL,
            f_2.ALWAYS_RETURN_LIST,
            f_2.SUPPRESS_EXCEPTIONS
        )
        val mergedOptions = EnumSet.noneOf(f_2::class.java)
        mergedOptions.addAll(defaultConf.c)
        // ALWAYS_RETURN_LIST is what the cast to List further down relies on. With
        // DEFAULT_PATH_LEAF_TO_NULL, missing leaves read as null instead of failing.
        mergedOptions.addAll(Arrays.asList(*extraOptions))
        val confOptions = EnumSet.noneOf(f_2::class.java)
        // Listener list of the configuration builder, left unused
        ArrayList<d.c.a.c_2>()
        var confJsonProvider = defaultConf.a_4
        var confMappingProvider = defaultConf.b
        confOptions.addAll(mergedOptions)
        val confListeners = defaultConf.d_4 ?: Collections.emptyList<d.c.a.c_2>()
        // Any provider the configuration lacks falls back to the library defaults.
        if (confJsonProvider == null || confMappingProvider == null) {
            val providerDefaults = d.c.a.a.a()
            if (confJsonProvider == null) {
                confJsonProvider = (providerDefaults as d.c.a.h.b_2).a()
            }
            if (confMappingProvider == null) {
                confMappingProvider = (providerDefaults as d.c.a.h.b_2).a
            }
        }
        val conf = d.c.a.a(confJsonProvider, confMappingProvider, confOptions, confListeners, null)

        // Parse the response body
        val parseContext = d.c.a.h.e_2(conf)
        val json = response.b
        // Rejects a null or empty body before parsing.
        d.b.a.a.d.o.a.a(json, "json string can not be null or empty", *arrayOf<Any>())
        val parsedJson = parseContext.a.a_4.a(json)
        val jsonContext = d.c.a.h.d_2(parsedJson, parseContext.a)

        // Compile the path through the cache and read it
        val jsonPath = templateEntity.jsonPath
        val filters = arrayOf<d.c.a.g_2>()
        d.b.a.a.d.o.a.a(jsonPath, "path can not be null or empty", *arrayOf<Any>())
        val cache = d.c.a.i.a.a.a()
        // Trimming before the key is built lets paths that differ only in surrounding whitespace
        // share one cache entry.
        val trimmedPath = (jsonPath as java.lang.String).trim()
        // The key joins the path with the text of the filter list, which is always an empty list
        // here.
        val cacheKey = d.b.a.a.d.o.a.a(
            *arrayOf<CharSequence>(trimmedPath, LinkedList(Arrays.asList(*filters)).toString())
        )
        val cachedPath = cache.b[cacheKey]
        if (cachedPath != null) {
            cache.a(cacheKey)
        }
        val result: Any?
        if (cachedPath != null) {
            result = jsonContext.a(cachedPath)
        } else {
            d.b.a.a.d.o.a.a(trimmedPath, "json can not be null or empty", *arrayOf<Any>())
            val compiledPath = d.c.a.e_2(trimmedPath, filters)
            // When put reports an earlier entry for this key, the key is not queued a second time.
            if (cache.b.put(cacheKey, compiledPath) != null) {
                cache.a(cacheKey)
            } else {
                cache.a.lock()
                try {
                    // The recency list is changed only under the lock. New keys go to the front.
                    cache.c.addFirst(cacheKey)
                } finally {
                    cache.a.unlock()
                }
            }
            // Evict the least recently used path
            if (cache.b.size > cache.d) {
                val paths = cache.b
                cache.a.lock()
                val eldestKey = try {
                    cache.c.removeLast()
                } finally {
                    cache.a.unlock()
                }
                paths.remove(eldestKey)
            }
            result = jsonContext.a(compiledPath)
        }
        // This cast relies on ALWAYS_RETURN_LIST.
        val iterations = result as List<*>

        var textShown = ""
        for (i in 0 until iterations.size) {
            val value = iterations[i]
            // Null elements print as the text null.
            textShown += "${if (i > 0) "\n" else ""}${value?.toString()}"
        }
        return textShown
    }
}
