/*
 * Loads a drawable by resource name, falls back to the placeholder, tints it and wraps it at a set
 * width.
 */
package nl.brileto.designtest.support.icons

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AppColor

object IconFactory {
	// The app's drawable named name, width wide and tinted; a name without art gets the placeholder
	fun getDrawable(context: Context, name: String, width: Int, color: AppColor): Drawable? {
		var id = context.resources.getIdentifier(name, "drawable", context.packageName)
		if(id == 0) id = R.drawable.icon_placeholder

		// mutate keeps the tint from reaching other users of the same resource.
		val icon = context.getDrawable(id)?.mutate() ?: return null
		icon.colorFilter = PorterDuffColorFilter(color.toInt(), PorterDuff.Mode.SRC_IN)

		val layers = LayerDrawable(arrayOf(icon))
		// Height keeps the aspect ratio: 60x40 art at width 30 gives 30x20.
		layers.setLayerSize(0, width, icon.intrinsicHeight * width / icon.intrinsicWidth)
		return layers
	}
}
