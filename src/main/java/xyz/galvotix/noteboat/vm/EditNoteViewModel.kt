/*
 * Dictation model for the edit route: loads the note whose id the route put into the
 * SavedStateHandle, shows its text, and writes each change back as an update of that row.
 */
package xyz.galvotix.noteboat.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.data.NoteDatabase

class EditNoteViewModel(application: Application, savedStateHandle: SavedStateHandle) : DictationViewModel(application) {
  private val noteDao = NoteDatabase.getInstance(application).noteDao()

  // null until the note of the route's noteId is loaded
  private var note: Note? = null

  override val noteTextFieldValueState = mutableStateOf(TextFieldValue())

  init {
    viewModelScope.launch {
      // !! throws when the handle holds no noteId; the edit-note route declares it as an Int path
      // argument.
      note = noteDao.getNote(savedStateHandle["noteId"]!!).also {
        noteTextFieldValueState.value = TextFieldValue(it.noteText)
      }
    }
  }

  override fun updateDb(text: String) {
    // While the load is pending note is null, so a change then is neither kept nor written;
    // afterwards each call keeps the copy with the new text, so the next change builds on it.
    note = note?.copy(noteText = text)?.also {
      // Each write runs in its own coroutine and carries the whole row, with pinned and trashed as
      // loaded.
      viewModelScope.launch { noteDao.update(it) }
    }
  }
}
