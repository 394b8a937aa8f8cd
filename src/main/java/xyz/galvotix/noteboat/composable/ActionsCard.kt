/*
 * Draws two right-aligned icon buttons for one note: one toggles whether it is pinned and one
 * trashes it, both by calling the HomeViewModel passed in or obtained through viewModel().
 */
package xyz.galvotix.noteboat.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.vm.HomeViewModel

@Composable
fun ActionsCard(note: Note, model: HomeViewModel = viewModel()) {
  // Filling the width with CenterEnd alignment pushes the row to the right edge.
  Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
      IconButton(onClick = { model.togglePinned(note) }) {
        // Icon and label follow note.pinned as it was passed in, so they change only when a
        // recomposition supplies a note with a new pinned value.
        Icon(
          if (note.pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
          contentDescription = if (note.pinned) "unpin" else "pin"
        )
      }
      IconButton(onClick = { model.trashNote(note) }) {
        Icon(Icons.Filled.Delete, contentDescription = "delete")
      }
    }

  }
}
