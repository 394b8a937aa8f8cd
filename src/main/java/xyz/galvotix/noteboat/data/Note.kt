package xyz.galvotix.noteboat.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, a noteId of 0 means unset and gets a generated id. A trashed note stays in
 * the table and leaves the home list.
 */
@Entity(tableName = "note")
data class Note(
  @PrimaryKey(autoGenerate = true)
  val noteId: Int,
  val noteText: String,
  val pinned: Boolean = false,
  val trashed: Boolean = false
)
