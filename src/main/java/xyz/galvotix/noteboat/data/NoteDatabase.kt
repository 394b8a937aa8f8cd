/*
 * The app's single Room database, holding the note table, created on first use by getInstance and
 * reused afterwards.
 */
package xyz.galvotix.noteboat.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Note::class], version = 1, exportSchema = false)
abstract class NoteDatabase : RoomDatabase() {
  abstract fun noteDao(): NoteDao

  companion object {
    @Volatile
    private var instance: NoteDatabase? = null

    fun getInstance(context: Context): NoteDatabase =
      instance ?: synchronized(this) {
        instance ?: Room.databaseBuilder(context.applicationContext, NoteDatabase::class.java, "note")
          .build().also { instance = it }
      }
  }
}
