/*
 * Dictation model for the new-note route: the text lives as a draft in private SharedPreferences
 * until saved, so it outlives the activity, and saving inserts a new row and clears the draft.
 */
package xyz.galvotix.noteboat.vm

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.data.NoteDatabase

private const val DRAFT = "newNoteDraft"

class NewNoteViewModel(application: Application) : DictationViewModel(application) {
  private val noteDao = NoteDatabase.getInstance(application).noteDao()
  private val preferences = application.getSharedPreferences("noteboat", Context.MODE_PRIVATE)

  /**
   * Opens with the stored draft, so an unfinished note comes back, e.g. after the activity is
   * destroyed.
   */
  override val noteTextFieldValueState = mutableStateOf(TextFieldValue(preferences.getString(DRAFT, "")!!))

  fun updateNewNoteDraft(text: String) {
    // apply writes to disk in the background but updates the in-memory preferences at once, so a
    // read right after sees the new text.
    preferences.edit().putString(DRAFT, text).apply()
  }

  fun saveNewNote(text: String) {
    viewModelScope.launch {
      // noteId 0 lets Room assign the next id; the text is stored exactly as given, untrimmed.
      noteDao.insert(Note(0, text))
    }
    // Cleared at once rather than after the insert, so reopening the screen shows an empty field.
    updateNewNoteDraft("")
  }

  override fun updateDb(text: String) = updateNewNoteDraft(text)
}
