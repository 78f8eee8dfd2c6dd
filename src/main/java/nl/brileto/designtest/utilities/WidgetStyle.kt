package nl.brileto.designtest.utilities

// How a widget looks; null fields are left as they are
data class WidgetStyle(
	val background_color: AppColor? = null,
	val text_color: AppColor? = null,
	// A Typeface style
	val font_appearance: Int? = null,
	val max_lines: Int? = null,
	// Scaled pixels
	val font_size: Int? = null,
	// A Gravity value
	val text_alignment: Int? = null
)
