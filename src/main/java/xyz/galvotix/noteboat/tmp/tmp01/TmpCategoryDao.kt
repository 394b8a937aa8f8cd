/*
 * Room data access for tmpCategory: batch insert and delete, single-row update, and a Flow of all
 * rows ordered by key that emits again when the table changes.
 */
package xyz.galvotix.noteboat.tmp.tmp01

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TmpCategoryDao {
  /**
   * Rows whose key already exists are skipped instead of replacing the stored row.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  suspend fun insertAll(category: Array<TmpCategory>)

  @Delete
  suspend fun delete(category: Array<TmpCategory>)

  @Query("SELECT * FROM tmpCategory ORDER BY categoryId ASC")
  fun getAll(): Flow<List<TmpCategory>>

  @Update
  suspend fun update(category: TmpCategory)
}
