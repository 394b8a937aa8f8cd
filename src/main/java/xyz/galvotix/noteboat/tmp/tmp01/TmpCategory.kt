package xyz.galvotix.noteboat.tmp.tmp01

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, a categoryId of 0 means unset and gets a generated id.
 */
@Entity(tableName = "tmpCategory")
data class TmpCategory(
  @PrimaryKey(autoGenerate = true)
  val categoryId: Int,
  val categoryText: String,
  val color: String
) {
}
