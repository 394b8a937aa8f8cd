/*
 * Home list state and actions: the live untrashed notes from Room, the set of cards slid open to
 * show their actions, and pin and trash writes that come back through the list Flow.
 */
package xyz.galvotix.noteboat.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.data.NoteDatabase

class HomeViewModel(application: Application) : AndroidViewModel(application) {
  private val noteDao = NoteDatabase.getInstance(application).noteDao()

  /**
   * A cold Room Flow; each collector runs its own query and gets a fresh list after every table
   * change.
   */
  val allNotes = noteDao.getHomeNotes()

  /**
   * Notes whose cards are slid left to show their actions.
   */
  val offsetNotes = MutableStateFlow(emptySet<Note>())

  fun onRevealActions(note: Note) {
    // Membership uses data-class equality on every field, so once a note is pinned the entry
    // stored here no longer equals the updated list item.
    offsetNotes.value += note
  }

  fun onHideActions(note: Note) {
    offsetNotes.value -= note
  }

  /**
   * Flipping pinned from false to true moves the note to the top of getHomeNotes' order.
   */
  fun togglePinned(note: Note) {
    viewModelScope.launch {
      noteDao.update(note.copy(pinned = !note.pinned))
    }
  }

  fun trashNote(note: Note) {
    viewModelScope.launch {
      noteDao.update(note.copy(trashed = true))
    }
  }
}
