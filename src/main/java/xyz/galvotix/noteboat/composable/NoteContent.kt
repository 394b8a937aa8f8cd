/*
 * Shows a note in a full-size text field that takes focus when first composed, and blocks editing
 * while a transcription runs. The transcribing state is collected from the StateFlow; while it is
 * NOT_TRANSCRIBING, each edit goes to updateDb and into the shared MutableState, and otherwise
 * edits are dropped.
 */
package xyz.galvotix.noteboat.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.flow.StateFlow
import xyz.galvotix.noteboat.vm.TranscribingState

@Composable
fun NoteContent(
  paddingValues: PaddingValues,
  transcribingStateFlow: StateFlow<TranscribingState>,
  noteTextFieldValueState: MutableState<TextFieldValue>,
  updateDb: (String) -> Unit,
) {
  val requester = remember { FocusRequester() }

  val transcribingState by transcribingStateFlow.collectAsState()
  // derivedStateOf re-reads transcribingState, so the handler swaps whenever the flow emits
  // without rebuilding the remembered value; the empty lambda makes the field ignore typing and
  // keep showing the current text.
  val onValueChange: (TextFieldValue) -> Unit by remember {
    derivedStateOf {
      if (transcribingState == TranscribingState.NOT_TRANSCRIBING)
        {
          {
            // updateDb gets only the plain text, not the selection, and runs before the state
            // write.
            updateDb(it.text)
            noteTextFieldValueState.value = it
          }
        }
      else
        {
          {}
        }
    }
  }

  Column(
    modifier = Modifier.padding(paddingValues)
  ) {
    Box(contentAlignment = Alignment.TopStart) {
      TextField(
        value = noteTextFieldValueState.value,
        onValueChange = onValueChange,
        modifier = Modifier.focusRequester(requester).fillMaxSize(),
      )
      if (transcribingState == TranscribingState.TRANSCRIBING)
        {
          Box(
            // invisible overlay that swallows clicks on the text field while transcribing
            modifier = Modifier.matchParentSize().alpha(0f).clickable {}
          )
        }
    }
  }

  // The Unit key runs this once when NoteContent enters composition, after the focusRequester
  // modifier is attached.
  LaunchedEffect(Unit) {
    requester.requestFocus()
  }
}
