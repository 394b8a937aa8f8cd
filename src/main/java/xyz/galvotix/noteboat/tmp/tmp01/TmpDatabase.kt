/*
 * Lazily builds one shared Room database of categories and notes, reachable from any Context.
 */
package xyz.galvotix.noteboat.tmp.tmp01

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * This getter calls getInstance on every access; nothing is cached here.
 */
val Context.tmpDatabase: TmpDatabase
  get() = TmpDatabase.getInstance(this)

@Database(entities = [TmpCategory::class, TmpNote::class], version = 1, exportSchema = false)
abstract class TmpDatabase : RoomDatabase() {
  abstract fun categoryDao(): TmpCategoryDao
  abstract fun tmpNoteDao(): TmpNoteDao

  companion object {
    /**
     * Makes the instance written under the lock visible to readers outside the lock.
     */
    @Volatile
    private var instance: TmpDatabase? = null

    fun getInstance(context: Context): TmpDatabase =
      instance ?: synchronized(this) {
        // Rechecking under the lock stops racing callers from building two databases, and the
        // application context avoids holding an Activity.
        instance ?: Room.databaseBuilder(context.applicationContext, TmpDatabase::class.java, "tmp")
          .build().also { instance = it }
      }
  }
}
