/*
 * Debug logging helper that writes each message under the fixed tag Noteboat.
 */
package xyz.galvotix.noteboat.utils

import android.util.Log

fun logd(message: String) {
  Log.d("Noteboat", message)
}
