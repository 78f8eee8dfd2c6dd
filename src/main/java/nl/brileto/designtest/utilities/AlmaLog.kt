/*
 * Sends debug messages and exceptions to Android's log under one tag.
 */
package nl.brileto.designtest.utilities

import android.util.Log

object AlmaLog {
	private const val TAG = "Alma"

	fun d(message: String) {
		Log.d(TAG, message)
	}

	fun e(e: Exception) {
		Log.e(TAG, e.message, e)
	}
}
