package android.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import com.Renrivo.android.icons.R
import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.icons.iconify.Iconify.FAIconStyle

class IconView : TextView
{
	private val faIconManager: FAIconManager by lazy { FAIconManager.getInstance(context) }

	private var icon: FAIcon = FAIconManager.fallbackIcon
	private var style: FAIconStyle = FAIconStyle.REGULAR

	companion object
	{
		val TAG = "javaClass"
		// Matches a name that starts with "fa", one of b, d, l, r, s or t, and then whitespace.
		// For example "fas fa-plus" matches, but "fa-plus" does not.
		const val regexFAStyleInName = "^fa[bdlrst]\\s"
	}

	constructor(context: Context) : super(context)
	{
		// In the XML constructors this shows the fallback icon first. setIconFromAttrs then
		// replaces it.
		updateUnicode()
		updateTypeFace()

		// center text in field.
		gravity = Gravity.CENTER
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		// when using this view in xml, parse attrs and set style
		updateUnicode()
		updateTypeFace()

		// center text in field.
		gravity = Gravity.CENTER

		setIconFromAttrs(attrs)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
		context,
		attrs,
		defStyle
	)
	{
		// when using this view in xml, parse attrs and set style
		updateUnicode()
		updateTypeFace()

		// center text in field.
		gravity = Gravity.CENTER

		setIconFromAttrs(attrs)
	}

	// The text is only rebuilt when the icon actually changes.
	private fun setIcon(value: FAIcon)
	{
		val oldValue = icon
		icon = value

		if (oldValue != value)
		{
			updateUnicode()
		}
	}

	fun setStyle(value: FAIconStyle)
	{
		val oldValue = style
		style = value

		if (oldValue != value)
		{
			updateTypeFace()
		}
	}

	fun setIcon(iconName: String)
	{
		val icon = faIconManager.getIcon(iconName)

		// if icon name contains a style id, then set style in addition to icon
		if (iconName.contains(regexFAStyleInName.toRegex())
			|| iconName.startsWith("ts-"))
		{
			// The icon's own style is applied only when the name carries a style prefix or starts
			// with "ts-". Otherwise the current style is kept.
			setStyle(icon.style)
		}

		setIcon(icon)
	}

	// When the icon lacks the style, the current style stays and nothing is redrawn.
	fun setStyleIfAvailable(style: FAIconStyle): Boolean
	{
		// set style if available in this icon and return true
		// else skip and return false
		if (icon.styles.contains(style))
		{
			setStyle(style)
			return true
		}

		return false
	}

	// All text goes through Iconify.compute, including the unicode set by updateUnicode.
	override fun setText(text: CharSequence, type: BufferType)
	{
		super.setText(Iconify.compute(context, text), type)
	}

	private fun setIconFromAttrs(attrs: AttributeSet?)
	{
		val array = context.obtainStyledAttributes(attrs, R.styleable.IconView)
		try
		{
			// parse styleable attributes
			val newStyle = when (array.getInt(R.styleable.IconView_icon_style, -1))
			{
				// Attribute values 0 to 7 map in this order. A missing attribute (-1) or an
				// unknown value keeps the current style.
				0 -> FAIconStyle.SOLID
				1 -> FAIconStyle.REGULAR
				2 -> FAIconStyle.THIN
				3 -> FAIconStyle.LIGHT
				4 -> FAIconStyle.DUOTONE
				5 -> FAIconStyle.BRANDS
				6 -> FAIconStyle.FONT_TS
				7 -> FAIconStyle.SHARP
				else -> style
			}
			// set parsed style
			setStyle(newStyle)

			// set icon
			array.getString(R.styleable.IconView_icon_name)?.let {
				setIcon(it)
			}
		}
		catch (e: Exception)
		{
			Log.e(TAG, "unexpected error setIconFromAttrs", e)
		}
		finally
		{
			// Recycled in finally so the typed array is returned even when parsing throws.
			array.recycle()
		}
	}

	private fun updateTypeFace()
	{
		typeface = Iconify.getTypeface(context, style)
	}

	private fun updateUnicode()
	{
		text = icon.unicode.toString()
	}
}
