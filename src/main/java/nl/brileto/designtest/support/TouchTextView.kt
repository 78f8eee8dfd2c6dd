package nl.brileto.designtest.support

import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

// Clicks the link under a tap; any other touch is left to the TextView
class TouchTextView(private val spannable: Spannable): View.OnTouchListener {
	override fun onTouch(v: View, event: MotionEvent): Boolean {
		val widget = v as TextView
		// setText with autoLinkMask links a copy, so the links are read from the text shown
		val buffer = widget.text as? Spannable ?: spannable
		val link = widget.spanAt(buffer, event, ClickableSpan::class.java) ?: return false

		if(event.action == MotionEvent.ACTION_UP) link.onClick(widget)
		return true
	}
}

// The span of that type under a tap (down or up), if any
fun <T> TextView.spanAt(buffer: Spannable, event: MotionEvent, type: Class<T>): T? {
	if(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_DOWN) return null

	val x = event.x - totalPaddingLeft + scrollX
	val y = event.y.toInt() - totalPaddingTop + scrollY
	val line = layout.getLineForVertical(y)
	if(x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null

	val offset = layout.getOffsetForHorizontal(line, x)
	return buffer.getSpans(offset, offset, type).firstOrNull()
}
