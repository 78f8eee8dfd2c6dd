package nl.brileto.designtest.utilities

import android.graphics.Color

import nl.brileto.designtest.structure.Widget

// An ARGB colour
class AppColor(private val color: Int) {
	fun toInt(): Int = color

	// Mixes the colour percent% toward white; the alpha is kept
	fun lighten(percent: Int): AppColor {
		fun mix(channel: Int): Int = channel + (255 - channel) * percent / 100

		return AppColor(Color.argb(Color.alpha(color), mix(Color.red(color)), mix(Color.green(color)), mix(Color.blue(color))))
	}

	companion object {
		fun linkColor(widget: Widget): AppColor = widget.link_color
	}
}
