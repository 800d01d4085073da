package app.util

/**
 * Reads a "|"-joined list of widget ids, such as TemplateEntity.widgetIds, as a set; blank or
 * non-numeric parts are skipped.
 */
fun String.toIdSet(): MutableSet<Int> = split("|").mapNotNull { it.trim().toIntOrNull() }.toMutableSet()
