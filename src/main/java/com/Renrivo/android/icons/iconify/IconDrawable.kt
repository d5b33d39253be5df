/*
 * Renders one font glyph as a Drawable. The paint holds the typeface and colour of the icon. The
 * size setters change both the intrinsic size and the bounds. draw sets the text size to the
 * smaller side of the bounds minus the padding, then centres the glyph using its own measured box.
 * The setters return this so that calls can be chained, and each calls invalidateSelf so the icon
 * is redrawn.
 */
package com.Renrivo.android.icons.iconify

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.Renrivo.android.icons.iconify.Iconify.FAIconStyle

/**
 * Draws one icon glyph centred in its bounds, in the icon font of the given style (default: the
 * icon's own style). The size defaults to 24dp.
 */
class IconDrawable @JvmOverloads constructor(
    private val context: Context,
    private val icon: FAIcon,
    color: Int = Color.BLACK,
    style: FAIconStyle? = null
) : Drawable() {
    var withShadow = false
    private var padding = 0
    /**
     * 24dp in pixels, truncated: a density of 2.75 gives 66.
     */
    private var width = (24 * context.resources.displayMetrics.density).toInt()
    private var height = width
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Iconify.getTypeface(context, style ?: icon.style)
        this.color = color
        textAlign = Paint.Align.CENTER
    }

    /**
     * Sets bounds at the default size, so the drawable can be drawn without the caller calling
     * setBounds first.
     */
    init {
        setBounds(0, 0, width, height)
    }

    /**
     * Sets the size in pixels.
     */
    fun sizeRes(width: Int, height: Int): IconDrawable {
        this.width = width
        this.height = height
        setBounds(0, 0, width, height)
        invalidateSelf()
        return this
    }

    fun colorRes(colorRes: Int): IconDrawable {
        paint.color = context.getColor(colorRes)
        invalidateSelf()
        return this
    }

    /**
     * Sets the size of an action bar icon (24dp).
     */
    fun actionBarSize(): IconDrawable {
        val size = (24 * context.resources.displayMetrics.density).toInt()
        return sizeRes(size, size)
    }

    /**
     * Padding is in pixels and is taken off each side in draw. The bounds and the intrinsic size
     * stay the same.
     */
    fun setPadding(padding: Int) {
        this.padding = padding
        invalidateSelf()
    }

    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    override fun draw(canvas: Canvas) {
        val area = bounds
        // Bounds of 66x50 with padding 5 give a text size of 40. A result of zero or less draws
        // nothing.
        val size = minOf(area.width(), area.height()) - 2 * padding
        if (size <= 0) return
        paint.textSize = size.toFloat()
        // Blur and downward offset grow with the size: size 32 gives a blur of 2 and a 1 px shift
        // in translucent black. The else branch clears the shadow so that turning withShadow off
        // takes effect.
        if (withShadow) paint.setShadowLayer(size / 16f, 0f, size / 32f, 0x66000000) else paint.clearShadowLayer()
        val glyph = icon.unicode.toString()
        val glyphBounds = Rect()
        paint.getTextBounds(glyph, 0, glyph.length, glyphBounds)
        // drawText expects a baseline. Subtracting the centre of the glyph box, which lies above
        // the baseline and so is negative, moves the visible centre of the glyph onto the centre
        // of the bounds.
        canvas.drawText(glyph, area.exactCenterX(), area.exactCenterY() - glyphBounds.exactCenterY(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
