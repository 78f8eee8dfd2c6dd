/*
 * Activity that opens a given URL by starting an ACTION_VIEW intent for it.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.net.Uri

// The app's start
class MainActivity: Activity() {
	fun openUrlExternalWithIntent(url: String) {
		startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
	}
}
