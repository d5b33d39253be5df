/*
 * Wraps a DuotoneIconShape in a ShapeDrawable and exposes its first two path layers as primary and
 * secondary colors, falling back to black when a layer is missing. After setting colors, callers
 * call update to redraw; bitmap renders the shape into a new ARGB bitmap at the intrinsic size.
 */
package android.widget.duotone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable

class DuotoneIconDrawable(private val context: Context, iconName: String) :
	ShapeDrawable(DuotoneIconShape(context, iconName))
{
	private val duotoneIconShape: DuotoneIconShape by lazy {
		shape as DuotoneIconShape
	}

	var size: Pair<Int, Int> = Pair(50, 50)
		set(value) {
			field = value
			setBounds(0, 0, value.first, value.second)
			intrinsicWidth = value.first
			intrinsicHeight = value.second
		}

	init
	{
		// Assigning the property to itself runs its setter, so the default 50x50 applies to the
		// bounds and the intrinsic size from construction on.
		size = size
	}

	var primaryColor: Int
		get() = duotoneIconShape.getColor(0) ?: Color.BLACK
		set(value) = duotoneIconShape.setColor(0, value)

	var secondaryColor: Int
		get() = duotoneIconShape.getColor(1) ?: Color.BLACK
		set(value) = duotoneIconShape.setColor(1, value)

	fun update()
	{
		invalidateSelf()
	}

	val bitmap: Bitmap
		get()
		{
			val bitmap = Bitmap.createBitmap(
				intrinsicWidth,
				intrinsicHeight,
				Bitmap.Config.ARGB_8888
			)

			val canvas = Canvas()
			canvas.setBitmap(bitmap)
			setBounds(0, 0, intrinsicWidth, intrinsicHeight)
			draw(canvas)

			return bitmap
		}
}
