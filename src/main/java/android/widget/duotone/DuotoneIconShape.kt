/*
 * Loads an icon's vector drawable XML, records its viewport, and turns each path element into a
 * Layer with its own path and paint, in document order. On resize, one matrix scales and centers
 * the viewport into the new bounds, and every layer transforms its path through that matrix. Draw
 * paints the transformed paths in order and ignores the paint passed in. A layer's index is the
 * color slot read and written by getColor and setColor.
 */
package android.widget.duotone

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.shapes.Shape
import android.util.Log
import android.util.Xml
import androidx.core.graphics.PathParser
import com.Renrivo.android.icons.iconify.FAIconManager
import org.xmlpull.v1.XmlPullParser

/**
 * A [Shape] backed by the paths of a vector drawable resource.
 */
class DuotoneIconShape(val context: Context, iconName: String)
	: Shape()
{

	companion object
	{
		private val TAG = "javaClass"
		private const val TAG_VECTOR = "vector"
		private const val TAG_PATH = "path"
	}

	private val viewportRect: RectF = RectF()
	private val layers: MutableList<Layer> = mutableListOf()

	init
	{
		parseXml(
			FAIconManager.getInstance(context).getIconDrawableIdentifier(
				context,
				iconName
			)
		)
	}

	/**
	 * Null when no layer exists at that index; for example, an icon with a single path has no
	 * index 1.
	 */
	fun getColor(index: Int): Int? = layers.getOrNull(index)?.fillColor

	fun setColor(index: Int, color: Int)
	{
		layers.getOrNull(index)?.apply {
			fillColor = color
			// Draw uses the paint, so updating fillColor alone would not change what appears on
			// screen.
			paint.color = color
		}
	}

	override fun onResize(width: Float, height: Float)
	{
		val clip = Region(0, 0, width.toInt(), height.toInt())
		Matrix().apply {
			// For example, a 512x512 viewport mapped into 100x50 bounds is scaled by 50/512 and
			// shifted 25 along x to center it.
			setRectToRect(
				viewportRect,
				RectF(0f, 0f, width, height),
				Matrix.ScaleToFit.CENTER
			)
		}.let { matrix ->
			layers.forEach {
				it.transform(matrix, clip)
			}
		}
	}

	override fun draw(canvas: Canvas, paint: Paint?)
	{
		layers.forEach {
			canvas.drawPath(it.transformedPath, it.paint)
		}
	}

	private fun parseXml(identifier: Int)
	{
		// parse specified drawable into layer list
		val parser = context.resources.getXml(identifier)
		val attributeSet = Xml.asAttributeSet(parser)

		try
		{
			var eventType = parser.eventType
			// Counts path elements so that each Layer's id equals its index in the layers list.
			var idCounter = 0

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				when (eventType)
				{
					XmlPullParser.START_TAG ->
					{
						when
						{
							parser.name == TAG_VECTOR ->
							{
								context.obtainStyledAttributes(
									attributeSet, intArrayOf(
										android.R.attr.viewportWidth,
										android.R.attr.viewportHeight,
									)
								).let { typedArray ->
									viewportRect.set(
										0f,
										0f,
										typedArray.getFloat(0, 0f),
										typedArray.getFloat(1, 0f)
									)
									typedArray.recycle()
								}
							}
							parser.name == TAG_PATH ->
							{
								context.obtainStyledAttributes(
									attributeSet, intArrayOf(
										android.R.attr.pathData,
										android.R.attr.fillColor,
									)
								).let { typedArray ->
									layers.add(
										Layer(
											idCounter++,
											typedArray.getString(0),
											typedArray.getColor(1, Color.BLACK)
										)
									)
									typedArray.recycle()
								}
							}
						}
					}
				}

				eventType = parser.next()
			}
		}
		catch (e: Exception)
		{
			// Layers parsed before the error are kept, so the shape may draw only part of the
			// icon.
			Log.e(TAG, "error parsing file", e)
		}
		finally
		{
			parser.close()
		}
	}

	inner class Layer(val id: Int, data: String?, var fillColor: Int)
	{
		/**
		 * A missing pathData attribute is parsed as an empty string.
		 */
		var originalPath: Path = PathParser.createPathFromPathData(data ?: "")
		var transformedPath: Path = Path()
		var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
		var region: Region = Region()

		fun transform(matrix: Matrix, clip: Region)
		{
			// The result is written into transformedPath and originalPath stays untouched, so
			// repeated resizes do not compound the scaling.
			originalPath.transform(matrix, transformedPath)
			region.setPath(transformedPath, clip)
		}

		override fun toString(): String
		{
			return id.toString()
		}
	}
}
