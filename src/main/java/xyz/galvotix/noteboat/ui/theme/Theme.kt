/*
 * App theme: MaterialTheme with its default colors, type and shapes around the content.
 */
package xyz.galvotix.noteboat.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun NoteBoatTheme(content: @Composable () -> Unit) {
  MaterialTheme(content = content)
}
