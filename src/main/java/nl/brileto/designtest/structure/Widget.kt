package nl.brileto.designtest.structure

import android.content.Context

import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

// The screen element that the extensions show; it opens its links and gives their colour
class Widget(val context: Context, val link_color: AppColor) {
	fun openLink(link: Link) {
		// Links only open from a MainActivity; anywhere else the click is just logged.
		if(context is MainActivity) context.openUrlExternalWithIntent(link.url)
		else AlmaLog.e(Exception("Could not open link " + context.toString() + " " + link.url))
	}
}
