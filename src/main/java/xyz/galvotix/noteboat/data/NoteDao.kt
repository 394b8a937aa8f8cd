/*
 * Room access to the note table: suspend insert, update and lookup by id, plus a home-list Flow
 * that Room re-runs after every change to the table.
 */
package xyz.galvotix.noteboat.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
  @Insert
  suspend fun insert(note: Note)

  @Update
  suspend fun update(note: Note)

  @Query("SELECT * FROM note WHERE noteId = :noteId")
  suspend fun getNote(noteId: Int): Note

  /**
   * Notes not trashed, pinned first, then newest (highest noteId) first.
   */
  @Query("SELECT * FROM note WHERE trashed = 0 ORDER BY pinned DESC, noteId DESC")
  fun getHomeNotes(): Flow<List<Note>>
}
