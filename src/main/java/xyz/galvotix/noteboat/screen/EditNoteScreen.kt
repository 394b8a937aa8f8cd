/*
 * Composes the edit route from an EditNoteViewModel: a top bar with a back arrow, the shared
 * NoteBottomAppBar and NoteContent bound to the model's text state. NoteContent receives the
 * Scaffold padding, the transcribing flow, the text state and model::updateDb as its change
 * callback, so typing and dictation reach the stored note through the same save.
 */
package xyz.galvotix.noteboat.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import xyz.galvotix.noteboat.LocalNavController
import xyz.galvotix.noteboat.composable.NoteBottomAppBar
import xyz.galvotix.noteboat.composable.NoteContent
import xyz.galvotix.noteboat.composable.OnPauseLifecycleEvent
import xyz.galvotix.noteboat.vm.EditNoteViewModel

/**
 * Edits are saved as typed, so the arrow, complete and system back only leave.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditNoteScreen(model: EditNoteViewModel = viewModel()) {
  // Comes from the provider in MainActivity; composing this screen outside it throws.
  val controller = LocalNavController.current
  // Pausing the activity stops any dictation started from the bottom bar, so the mic is not held
  // in the background.
  OnPauseLifecycleEvent(model.transcribingStateFlow)

  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text("Edit note") },
        navigationIcon = {
          IconButton(onClick = { controller.navigateUp() }) {
            Icon(Icons.Filled.ArrowBack, "arrow back")
          }
        }
      )
    },
    bottomBar = { NoteBottomAppBar(model.transcribingStateFlow) { controller.navigateUp() } },
  ) {
    // it is the Scaffold's content padding, which reserves room for both bars.
    NoteContent(it, model.transcribingStateFlow, model.noteTextFieldValueState, model::updateDb)
  }
}
