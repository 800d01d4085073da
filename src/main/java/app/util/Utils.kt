package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Reads a "|"-joined list of widget ids, such as TemplateEntity.widgetIds, as a set; blank or
 * non-numeric parts are skipped.
 */
fun String.toIdSet(): MutableSet<Int> = split("|").mapNotNull { it.trim().toIntOrNull() }.toMutableSet()

/**
 * Draws an icon glyph in the given colour, size (dp) and typeface for an ImageView or widget.
 */
fun iconBitmap(context: Context, text: String, color: Int, size: Float, typeface: Typeface): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.typeface = typeface
        this.color = color
        textSize = size * context.resources.displayMetrics.density
        textAlign = Paint.Align.LEFT
    }
    val baseline = -paint.ascent()
    val width = maxOf(1, (paint.measureText(text) + 0.5f).toInt())
    val height = maxOf(1, (baseline + paint.descent() + 0.5f).toInt())
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).drawText(text, 0f, baseline, paint)
    return bitmap
}

/**
 * The colour of a "#RRGGBB" or "#AARRGGBB" text; text that is no colour (also an empty one, on
 * which parseColor fails with an index error) gives black.
 */
fun parseIconColor(color: String): Int = try {
    Color.parseColor(color)
} catch (e: RuntimeException) {
    Color.BLACK
}
