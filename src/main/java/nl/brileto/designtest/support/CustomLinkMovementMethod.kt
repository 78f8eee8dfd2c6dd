package nl.brileto.designtest.support

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

// Hands a tapped link's URL to a listener first; when it does not handle it, the link opens as usual
class CustomLinkMovementMethod: LinkMovementMethod() {
	interface OnLinkClick {
		fun onClick(url: String): Boolean
	}

	private var on_link_click: OnLinkClick? = null

	fun setOnLinkClick(listener: OnLinkClick) {
		on_link_click = listener
	}

	override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
		val link = widget.spanAt(buffer, event, URLSpan::class.java)

		if(link != null && event.action == MotionEvent.ACTION_UP && on_link_click?.onClick(link.url) == true) return true
		return super.onTouchEvent(widget, buffer, event)
	}
}
