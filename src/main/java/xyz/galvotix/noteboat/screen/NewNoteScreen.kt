/*
 * Shows the screen for writing a new note: a scaffold with a top bar, a bottom bar and the note
 * editor, all backed by one NewNoteViewModel. Completing, from the arrow, the bottom bar or system
 * back, saves non-blank text or clears the draft, then navigates up. Cancelling resets
 * transcription, empties the field and draft, then navigates up. Edits in the editor go back to
 * the model through updateNewNoteDraft.
 */
package xyz.galvotix.noteboat.screen

import androidx.activity.compose.BackHandler
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import xyz.galvotix.noteboat.LocalNavController
import xyz.galvotix.noteboat.composable.NoteBottomAppBar
import xyz.galvotix.noteboat.composable.NoteContent
import xyz.galvotix.noteboat.composable.OnPauseLifecycleEvent
import xyz.galvotix.noteboat.vm.NewNoteViewModel
import xyz.galvotix.noteboat.vm.TranscribingState

@Composable
fun NewNoteScreen(model: NewNoteViewModel = viewModel()) {
  val controller = LocalNavController.current
  val coroutineScope = rememberCoroutineScope()

  fun onCompleteClicked() {
    // Whitespace-only text counts as empty. For example, "  \n" trims to "", so the draft is
    // cleared instead of a blank note being saved.
    if (model.noteTextFieldValueState.value.text.trim().isEmpty()) {
      model.updateNewNoteDraft("")
    } else {
      model.saveNewNote(model.noteTextFieldValueState.value.text)
    }
    controller.navigateUp()
  }

  fun onCancelClicked() {
    // The emit runs in a coroutine, so the field reset, the draft clear and the navigation below
    // do not wait for it.
    coroutineScope.launch {
      model.transcribingStateFlow.emit(TranscribingState.NOT_TRANSCRIBING)
    }
    // An empty TextFieldValue clears the cursor and selection as well as the text.
    model.noteTextFieldValueState.value = TextFieldValue()
    model.updateNewNoteDraft("")
    controller.navigateUp()
  }

  // system back saves the note the same way as the complete button
  BackHandler(onBack = { onCompleteClicked() })
  OnPauseLifecycleEvent(model.transcribingStateFlow)


  Scaffold(
    topBar = { NewNoteTopBar(::onCompleteClicked, ::onCancelClicked) },
    bottomBar = { NoteBottomAppBar(model.transcribingStateFlow, ::onCompleteClicked) },
    content = {
      NoteContent(
        it,
        model.transcribingStateFlow,
        model.noteTextFieldValueState,
        model::updateNewNoteDraft
      )
    }
  )
}

/**
 * The opt-in is needed because Material3's TopAppBar is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewNoteTopBar(onComplete: () -> Unit, onCancel: () -> Unit) {
  // The navigation icon completes the note and the action icon cancels it, using the callbacks
  // passed in by NewNoteScreen.
  TopAppBar(
    title = { Text("New note") },
    modifier = Modifier,
    navigationIcon = {
      IconButton(
        onClick = onComplete,
        content = {
          Icon(Icons.Filled.ArrowBack, "arrow back / complete button")
        })
    },
    actions = {
      IconButton(
        onClick = onCancel,
        content = {
          Icon(Icons.Filled.Close, "Cancel button")
        })
    },

    )
}
