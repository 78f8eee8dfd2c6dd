/*
 * Extension functions that put formatted values, button styling, a small Markdown subset, HTML and
 * widget styles onto a TextView. setMarkdown walks the source one character at a time, collecting
 * tokens tagged with a TypeHighlight. It then merges neighbouring tokens of the same style, joins
 * their text, and places one span per token at running offsets. setWidgetStyle passes colors
 * through setAppColor and setAppTextColor and sets the remaining fields directly.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import java.text.NumberFormat
import java.util.Currency
import java.util.regex.Pattern

import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.CustomLinkMovementMethod
import nl.brileto.designtest.support.TouchTextView
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

/**
 * Picks the display form from format_type, compared case-insensitively; any other type falls
 * through to the plain-value and placeholder branches.
 */
fun TextView.setValueTextHolder(value: String, format_type: String, format_name: String, keyboard_type: String, text_color: AppColor) {
	// Currency values that fail to parse keep this color; every other branch replaces it.
	this.setTextColor(Color.RED)

	if(format_type.lowercase() == "percentage") {
		text = "${value}%"
		setTextColor(text_color.toInt())
	}
	else if(format_type.lowercase() == "currency") {
		try {
			val cur = Currency.getInstance(format_name)
			// Accepts a decimal comma, so "1,50" becomes 1.5; formatting uses the default locale's
			// currency pattern with the given currency. An unknown currency code or an unparsable
			// number throws, and the raw value is then shown in red.
			val clean_value = value.replace(",", ".").toDouble()
			val format = NumberFormat.getCurrencyInstance()
			format.currency = cur
			text = format.format(clean_value)
			setTextColor(text_color.toInt())
		}
		catch(e: Exception) {
			text = value
		}
	}
	else if(value.isNotBlank()) {
		text = value

		if(keyboard_type == "password") {
			val pattern = Pattern.compile(".")
			val matcher = pattern.matcher(value)
			// "." does not match line terminators, so "ab\ncd" becomes "••\n••".
			text = matcher.replaceAll("•")
		}

		setTextColor(text_color.toInt())
	}
	else {
		// No value or empty
		text = "---"
		setTextColor(text_color.lighten(50).toInt())
	}
}

fun TextView.applyButtonStyle(foregroundColor: Int, backgroundColor: Int) {
	this.setTextColor(foregroundColor)

	// Pressed state: same RGB, half the alpha
	val mask: Int = (0xFFFFFF).inv()
	// Example: 0xFF336699 keeps 0xFF000000, which shifts to 0x7F800000; masking that gives
	// 0x7F000000, and adding the RGB gives 0x7F336699.
	var masked: Int = backgroundColor and mask
	masked = masked ushr 1
	masked = (backgroundColor and 0xFFFFFF) + (masked and mask)

	val stateListDrawable = StateListDrawable()

	// The order is important!
	@Suppress("DEPRECATION")
	stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed),    ColorDrawable(masked))
	// A StateListDrawable uses the first entry that matches, and this entry matches every
	// unselected state, pressed or not. If it came first, presses would never show the lighter
	// color. A selected view that is not pressed matches no entry here.
	@Suppress("DEPRECATION")
	stateListDrawable.addState(intArrayOf(-android.R.attr.state_selected),  ColorDrawable(backgroundColor))

	background = stateListDrawable
}

fun TextView.applyButtonIcon(name: String, color: Int) {
	// Below API 17 no icon is set and the call does nothing.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		val width = 30

		this.setCompoundDrawablesRelativeWithIntrinsicBounds(
			IconFactory.getDrawable(context, name, width, AppColor(color)),
			null,
			null,
			null
		)
	}
}

fun TextView.setMarkdown(markdown: String, widget: Widget, context: Context) {
	data class Token(val text: String, val type: TypeHighlight, val link: String? = null)

	val tokens: MutableList<Token> = mutableListOf()

	var active_italic = false
	var active_bold = false

	fun active(): TypeHighlight = when {
		// Bold and italic
		active_bold && active_italic ->  TypeHighlight.BOLD_ITALIC

		active_bold ->      TypeHighlight.BOLD
		active_italic ->    TypeHighlight.ITALIC
		else ->             TypeHighlight.NONE
	}

	val reg = Regex("^\\[(.*?)]\\((https?://.*?)\\)", RegexOption.IGNORE_CASE)
	var escape = false
	// Counts a run of consecutive '*' characters. The toggle it causes is applied only when the
	// next ordinary character arrives. Example: in "**a**b", "a" is emitted bold and "b" plain.
	var asterisks = 0

	var skipIndex = 0

	markdown.forEachIndexed { index, raw ->
		if(index < skipIndex) return@forEachIndexed

		val char = raw.toString()

		// Only ".", "-", "*" and "\" lose their backslash. An escaped "*" is emitted as text and
		// never counted as emphasis.
		if(escape) {
			if(listOf(".", "-", "*", "\\").contains(char)) {
				tokens.add(Token(char, active()))
			}
			else {
				tokens.add(Token("\\" + char, active()))
			}

			escape = false
			return@forEachIndexed
		}

		if(char == "\\") {
			escape = true
			return@forEachIndexed
		}

		if(char == "*") {
			asterisks++
			return@forEachIndexed
		}

		// A line break ends every open emphasis and drops any pending asterisks, so styles never
		// span lines.
		if(char == "\n") {
			active_bold = false
			active_italic = false

			tokens.add(Token(char, active()))
			escape = false
			asterisks = 0
			return@forEachIndexed
		}

		if(reg.containsMatchIn(markdown.substring(index))) {
			val matched = reg.find(markdown.substring(index))

			if(matched != null) {
				val name = matched.groups[1]!!
				val link = matched.groups[2]!!
				val full = matched.groups[0]!!

				// Continue after the whole link
				skipIndex = index + full.value.length

				tokens.add(
					Token(
						name.value,
						TypeHighlight.LINK,
						link.value
					)
				)
			}
			else {
				tokens.add(Token(char, active()))
			}
		}
		else {
			if(asterisks == 1) {
				active_italic = !active_italic
			}
			else if(asterisks == 2) {
				active_bold = !active_bold
			}
			else if(asterisks == 3) {
				// Bold + Italic
				active_bold = !active_bold
				active_italic = !active_italic
			}
			else if(asterisks > 3) {
				tokens.add(Token("*".repeat(asterisks), active()))
			}

			asterisks = 0

			tokens.add(Token(char, active()))
		}
	}

	val concat: MutableList<Token> = mutableListOf()
	// Adjacent tokens with the same style, links excepted, are merged; the empty starting buffer may
	// add an empty first entry.
	var newBuffer = Token("", TypeHighlight.NONE)

	for(token in tokens) {
		if(newBuffer.type == token.type && token.type != TypeHighlight.LINK) {
			newBuffer = Token(
				newBuffer.text + token.text,
				newBuffer.type
			)
		}
		else {
			concat.add(newBuffer)

			newBuffer = token
		}
	}

	// Flush
	concat.add(newBuffer)

	val output = concat.joinToString(separator = "") { it.text }
	AlmaLog.d("Output string: $output")

	val spannable = SpannableString(output)
	var currentIndex = 0

	// Offsets line up with output because concat is walked in the same order that built the
	// string.
	concat.forEach { token ->
		if(token.type == TypeHighlight.LINK) {
			// Clickable text
			spannable.setSpan(object: ClickableSpan() {
				override fun onClick(textView: View) {
					// Links open only when context is a MainActivity; in any other case the
					// failure is logged.
					if( context is MainActivity &&
						token.link != null) context.openUrlExternalWithIntent(token.link)
					else AlmaLog.e(Exception("Could not open link " + context.toString() + " " + token.link))
				}

				override fun updateDrawState(ds: TextPaint) {
					super.updateDrawState(ds)
					ds.color = AppColor.linkColor(widget).toInt()
					ds.isUnderlineText = true
				}
			}, currentIndex, currentIndex + token.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		else {
			// Non-clickable special text
			spannable.setSpan(
				StyleSpan(token.type.value),
				currentIndex,
				currentIndex + token.text.length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}

		currentIndex += token.text.length
	}

	text = spannable
}

fun TextView.setHtml(html: String, widget: Widget) {
	// Compact mode on API 24 and above; older releases use the legacy parser.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
	}
	else {
		@Suppress("DEPRECATION")
		text = Html.fromHtml(html)
	}

	val custom = CustomLinkMovementMethod()

	// Every link tapped in the HTML is passed to the widget through Link.applyString.
	custom.setOnLinkClick(object: CustomLinkMovementMethod.OnLinkClick {
		override fun onClick(url: String): Boolean {
			widget.openLink(Link.applyString(url))
			return true
		}
	})

	movementMethod = custom
}

/**
 * Sets the text field to a given text
 * OR hides itself
 */
fun TextView.setTextOrHide(text: String) {
	// When the text is blank, only the view is hidden and the old text stays in place.
	if(text.isNotBlank()) {
		this.text = text
		visibility = View.VISIBLE
	}
	else {
		visibility = View.GONE
	}
}

/**
 * Each call adds another watcher, and earlier ones stay attached. A null Editable never reaches
 * call.
 */
fun TextView.setOnAfterTextChanged(call: (Editable) -> Unit) {
	addTextChangedListener(
		object: TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				s?.let { call(it) }
			}
		}
	)
}

fun TextView.setOnTextChanged(call: (CharSequence?, Int, Int, Int) -> Unit) {
	addTextChangedListener(
		object: TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = call(s, start, before, count)
			override fun afterTextChanged(s: Editable?) {}
		}
	)
}

/**
 * Sets the text, optionally with clickable web urls, addresses, phone numbers and e-mail addresses
 */
fun TextView.createLinkableText(text: String, is_link_text: Boolean = true, linkColor: AppColor) {
	if(is_link_text) {
		val textSpan = SpannableString(text)

		// This runs only when is_link_text is true, so all four link kinds are always enabled. The
		// mask takes effect through the setText call that follows.
		autoLinkMask = if(is_link_text) {
			(Linkify.WEB_URLS or
			Linkify.MAP_ADDRESSES or
			Linkify.PHONE_NUMBERS or
			Linkify.EMAIL_ADDRESSES)
		}
		else {
			0
		}

		setOnTouchListener(TouchTextView(textSpan))
		setLinkTextColor(linkColor.toInt())
		setText(textSpan)
	}
	else {
		setText(text)
	}
}

fun TextView.setWidgetStyle(style: WidgetStyle) {
	// Only non-null style fields are applied; null fields leave the view's current value
	// unchanged.
	style.background_color ?.let {  setAppColor(it) }
	style.text_color ?.let {        setAppTextColor(it) }

	// TEXT
	style.font_appearance ?.let {   setTypeface(null, it) }
	style.max_lines ?.let {         maxLines = it }
	// The textSize setter treats the value as scaled pixels.
	style.font_size ?.let {         textSize = it.toFloat() }

	style.text_alignment ?.let {
	   gravity = it
	}
}

fun TextView.setAppColor(color: AppColor) {
	setBackgroundColor(color.toInt())
}

fun TextView.setAppTextColor(color: AppColor) {
	setTextColor(color.toInt())
}
