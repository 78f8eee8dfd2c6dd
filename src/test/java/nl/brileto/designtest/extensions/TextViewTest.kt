/*
 * Robolectric tests for TextView extension functions and for how links reach MainActivity. Each
 * test uses the per-instance activity, its content TextView and a Widget with a fixed link colour,
 * calls an extension, then asserts on the view's text, spans, colours, drawables or listeners.
 * Link opening is checked through the activity's shadow: started() pops the next started intent,
 * so each call consumes one, and a later null means nothing new was started. The tap helper lays
 * out the view and sends real down and up events, so span lookup runs against actual text layout.
 */
package nl.brileto.designtest.extensions

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

/**
 * Native graphics gives real text measurement, which the layout-based tap positions rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextViewTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh, fully set-up activity and
	 * view.
	 */
	private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
	private val view = TextView(activity).also { activity.setContentView(it) }
	/**
	 * The context is the activity itself, so link clicks from this widget can reach
	 * openUrlExternalWithIntent.
	 */
	private val widget = Widget(activity, AppColor(0xff0000ff.toInt()))

	private fun started(): Intent? = shadowOf(activity).nextStartedActivity

	// A tap (down, up) just right of offset in the laid out view; true when either is taken
	private fun tap(offset: Int, touch: (MotionEvent) -> Boolean): Boolean {
		// Width is fixed at 4000 px and height left unconstrained so the short test strings lay
		// out on one line, which the y below assumes.
		view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
		view.layout(0, 0, view.measuredWidth, view.measuredHeight)
		// Two pixels right of the offset's left edge lands inside that character, e.g. offset 4 in
		// "Go here" hits the h.
		val x = view.totalPaddingLeft + view.layout.getPrimaryHorizontal(offset) + 2
		val y = view.totalPaddingTop + view.layout.getLineBaseline(0) - 1f
		// map sends both events before any checks them, so the up event is always delivered even
		// when the down was taken.
		return listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).map { touch(MotionEvent.obtain(0, 0, it, x, y, 0)) }.any { it }
	}

	@Test
	fun appStartsAndOpensUrls() {
		activity.openUrlExternalWithIntent("https://example.com/a")
		val intent = started()!!
		assertEquals(Intent.ACTION_VIEW, intent.action)
		assertEquals("https://example.com/a", intent.dataString)
	}

	@Test
	fun valueTextHolderFormats() {
		val color = AppColor(0xff000000.toInt())
		view.setValueTextHolder("12", "Percentage", "", "", color)
		// Percentages are expected to get a % suffix and keep the given colour.
		assertEquals("12%", view.text.toString())
		assertEquals(color.toInt(), view.currentTextColor)

		view.setValueTextHolder("12,50", "currency", "EUR", "", color)
		// A comma decimal is expected back with a point and the euro sign in front.
		assertEquals("€12.50", view.text.toString())
		assertEquals(color.toInt(), view.currentTextColor)

		// Text that is not a number is expected as given, but in a different colour from the one
		// passed in.
		view.setValueTextHolder("abc", "currency", "EUR", "", color)
		assertEquals("abc", view.text.toString())
		assertEquals(0xffff0000.toInt(), view.currentTextColor)

		view.setValueTextHolder("abc", "text", "", "password", color)
		// Password input is expected as one bullet per character, three for "abc".
		assertEquals("•••", view.text.toString())
		assertEquals(color.toInt(), view.currentTextColor)

		// Blank text is expected as three dashes, in the colour asserted below rather than the one
		// passed in.
		view.setValueTextHolder(" ", "text", "", "", color)
		assertEquals("---", view.text.toString())
		assertEquals(0xff7f7f7f.toInt(), view.currentTextColor)
	}

	@Test
	fun buttonStyleShowsHalfAlphaWhilePressed() {
		view.applyButtonStyle(0xff112233.toInt(), 0xff3366cc.toInt())
		assertEquals(0xff112233.toInt(), view.currentTextColor)

		val background = view.background
		assertEquals(0xff3366cc.toInt(), (background.current as ColorDrawable).color)
		// Changing the state picks another current drawable, expected to have alpha 0x7f and the
		// same RGB.
		background.state = intArrayOf(android.R.attr.state_pressed)
		assertEquals(0x7f3366cc, (background.current as ColorDrawable).color)
	}

	@Test
	fun buttonIconIsTintedAnd30Wide() {
		val button = Button(activity)
		button.applyButtonIcon("save", 0xff00ff00.toInt())

		// Index 0 of the relative compound drawables is the start side.
		val icon = button.compoundDrawablesRelative[0]
		// A LayerDrawable's intrinsicWidth reports its layer size, so 30 is the requested width,
		// not the art's own.
		assertEquals(30, icon.intrinsicWidth)
		assertEquals(PorterDuffColorFilter(0xff00ff00.toInt(), PorterDuff.Mode.SRC_IN), (icon as LayerDrawable).getDrawable(0).colorFilter)
	}

	@Test
	fun markdownStylesAndLinks() {
		view.setMarkdown("a *i* **b** ***bi*** \\* [name](https://example.com/m)", widget, activity)

		val text = view.text as Spanned
		assertEquals("a i b bi * name", text.toString())
		// Picks the StyleSpan starting where part first occurs; in "a i b bi * name" that is 2 for
		// "i ", 4 for "b ", 6 for "bi" and 8 for " * ". single throws if none or several start
		// there.
		fun style(part: String) = text.getSpans(0, text.length, StyleSpan::class.java).single { text.getSpanStart(it) == text.indexOf(part) }.style
		assertEquals(Typeface.ITALIC, style("i "))
		assertEquals(Typeface.BOLD, style("b "))
		assertEquals(Typeface.BOLD_ITALIC, style("bi"))
		// The escaped star is expected to carry a NORMAL span and start no italics.
		assertEquals(Typeface.NORMAL, style(" * "))

		val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
		assertEquals("name", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
		val paint = TextPaint()
		link.updateDrawState(paint)
		// The link takes the widget's link colour set in the field above.
		assertEquals(0xff0000ff.toInt(), paint.color)
		assertTrue(paint.isUnderlineText)
		// With the activity as context, the click must start a VIEW intent for the link's URL.
		link.onClick(view)
		assertEquals("https://example.com/m", started()!!.dataString)

		// Outside a MainActivity the click is only logged
		view.setMarkdown("[name](https://example.com/m)", widget, activity.application)
		(view.text as Spanned).getSpans(0, 4, ClickableSpan::class.java).single().onClick(view)
		assertNull(started())
	}

	@Test
	fun htmlLinkOpensThroughWidget() {
		view.setHtml("Go <a href=\"https://example.com/h\">here</a>", widget)
		assertEquals("Go here", view.text.toString())
		// Dispatching through the view itself exercises whatever touch handling setHtml installed.
		tap(4, view::dispatchTouchEvent)
		assertEquals("https://example.com/h", started()!!.dataString)

		// The widget handles the tap, so the default handling opens nothing
		view.setHtml("<a href=\"https://example.com/h\">here</a>", Widget(activity.application, AppColor(0)))
		// Offset 1 falls inside "here", so the tap is on the link.
		tap(1, view::dispatchTouchEvent)
		assertNull(started())
	}

	@Test
	fun textOrHide() {
		view.setTextOrHide("shown")
		assertEquals("shown", view.text.toString())
		assertEquals(View.VISIBLE, view.visibility)

		view.setTextOrHide(" ")
		// Whitespace-only text counts as empty and hides the view.
		assertEquals(View.GONE, view.visibility)
	}

	@Test
	fun textChangeCallbacksRun() {
		val edit = EditText(activity)
		val seen = mutableListOf<String>()
		edit.setOnAfterTextChanged { seen.add("after $it") }
		edit.setOnTextChanged { s, start, before, count -> seen.add("on $s $start $before $count") }

		edit.setText("abc")
		// onTextChanged fires before afterTextChanged; setText on an empty field gives start 0,
		// before 0, count 3.
		assertEquals(listOf("on abc 0 0 3", "after abc"), seen)
	}

	@Test
	fun linkableTextOpensTappedLinks() {
		view.createLinkableText("Visit https://example.com/l or mail me@example.com", linkColor = AppColor(0xff0000ff.toInt()))

		val text = view.text as Spanned
		// Autolinking turns the bare email into a mailto: URL.
		assertEquals(listOf("https://example.com/l", "mailto:me@example.com"), text.getSpans(0, text.length, URLSpan::class.java).map { it.url })
		assertEquals(0xff0000ff.toInt(), view.linkTextColors.defaultColor)

		val touch = shadowOf(view).onTouchListener
		// Offset 1 is in "Visit" with no link, so the listener returns false and leaves the touch
		// to the TextView.
		assertFalse(tap(1) { touch.onTouch(view, it) })
		// At text.length x lies past the line's right edge, so spanAt returns null.
		assertFalse(tap(text.length) { touch.onTouch(view, it) })
		assertNull(started())
		// Offset 10 is inside the URL; the up event clicks it.
		assertTrue(tap(10) { touch.onTouch(view, it) })
		assertEquals("https://example.com/l", started()!!.dataString)

		val plain = TextView(activity)
		plain.createLinkableText("Visit https://example.com/l", false, AppColor(0))
		// Passing false is expected to leave the text unspanned.
		assertFalse(plain.text is Spanned)
	}

	@Test
	fun widgetStyleAppliesSetFields() {
		view.setWidgetStyle(WidgetStyle(AppColor(0xff00ff00.toInt()), AppColor(0xff112233.toInt()), Typeface.BOLD, 2, 20, Gravity.CENTER))
		assertEquals(0xff00ff00.toInt(), (view.background as ColorDrawable).color)
		assertEquals(0xff112233.toInt(), view.currentTextColor)
		assertEquals(Typeface.BOLD, view.typeface?.style)
		assertEquals(2, view.maxLines)
		assertEquals(20f, view.textSize)
		assertEquals(Gravity.CENTER, view.gravity)

		// Null fields change nothing
		view.setWidgetStyle(WidgetStyle())
		assertEquals(0xff112233.toInt(), view.currentTextColor)
		assertEquals(2, view.maxLines)
		assertEquals(Gravity.CENTER, view.gravity)
	}
}
