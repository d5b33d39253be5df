/*
 * Shows a two-color icon as a DuotoneIconDrawable that is rebuilt whenever the icon changes. The
 * icon name and both colors come from XML attributes or from updateIcon and updateColors. Colors
 * are kept in fields so that each rebuilt drawable receives them, and onSizeChanged resizes the
 * current drawable to match the view.
 */
package android.widget.duotone

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.widget.IconView
import android.widget.ImageView
import com.Renrivo.android.icons.R
import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.FAIconManager

class DuotoneIconImageView : ImageView
{
	private val faIconManager: FAIconManager = FAIconManager.getInstance(context)

	private var icon: FAIcon = FAIconManager.fallbackIcon
	private var colorPrimary: Int = Color.BLACK
	private var colorSecondary: Int = Color.BLACK

	// Null until updateDrawable has installed one, which the single-argument constructor never
	// does, or after some other drawable has been set.
	private val duotoneIconDrawable: DuotoneIconDrawable?
		get() = drawable as? DuotoneIconDrawable

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		// when using this view in xml, parse attrs and set style
		setIconFromAttrs(attrs)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
		context,
		attrs,
		defStyle
	)
	{
		// when using this view in xml, parse attrs and set style
		setIconFromAttrs(attrs)
	}

	private fun setIconFromAttrs(attrs: AttributeSet?)
	{
		val array = context.obtainStyledAttributes(attrs, R.styleable.DuotoneIconImageView)
		try
		{
			array.getString(R.styleable.DuotoneIconImageView_icon_name)?.let {
				icon = faIconManager.getIcon(it)
			}

			colorPrimary = array.getColor(R.styleable.DuotoneIconImageView_icon_color_primary, Color.BLACK)
			colorSecondary = array.getColor(R.styleable.DuotoneIconImageView_icon_color_secondary, Color.BLACK)
		}
		catch (e: Exception)
		{
			Log.e(IconView.TAG, "unexpected error setIconFromAttrs", e)
		}
		finally
		{
			array.recycle()
		}

		// Runs even after a parsing error, so the view still gets a drawable built from whatever
		// fields were set before the error.
		updateDrawable()
	}

	// Null arguments keep the stored color. Without updateInstantly, the new paint colors show
	// only when the drawable is next redrawn.
	fun updateColors(primary: Int? = null, secondary: Int? = null, updateInstantly: Boolean = false)
	{
		primary?.let { colorPrimary = it }
		secondary?.let { colorSecondary = it }

		duotoneIconDrawable?.apply {
			primaryColor = colorPrimary
			secondaryColor = colorSecondary
		}

		if (updateInstantly) duotoneIconDrawable?.update()
	}

	fun updateIcon(iconName: String)
	{
		icon = faIconManager.getIcon(iconName)
		updateDrawable()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
	{
		// nothing to do if the size did not change
		if (w == oldw && h == oldh) return

		// set drawable size
		duotoneIconDrawable?.apply {
			size = Pair(w, h)
			update()
		}

		super.onSizeChanged(w, h, oldw, oldh)
	}

	private fun updateDrawable()
	{
		DuotoneIconDrawable(
			context, icon.name ?: "fa-plus"
		).apply {
			// While the view is being inflated, width and height are still 0, so the real size
			// arrives later through onSizeChanged.
			size = Pair(width, height)
			primaryColor = colorPrimary
			secondaryColor = colorSecondary
			update()
		}.also {
			setImageDrawable(it)
		}
	}
}
