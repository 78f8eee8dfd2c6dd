package nl.brileto.designtest.extensions

import android.graphics.Typeface

// Highlight types used by the Markdown parser, mapped to typeface styles
enum class TypeHighlight(val value: Int) {
	BOLD(Typeface.BOLD),
	BOLD_ITALIC(Typeface.BOLD_ITALIC),
	ITALIC(Typeface.ITALIC),
	LINK(Typeface.NORMAL), // Not used for link spans
	/**
	 * Spans for these styles add no bold or italic.
	 */
	NONE(Typeface.NORMAL)
}
