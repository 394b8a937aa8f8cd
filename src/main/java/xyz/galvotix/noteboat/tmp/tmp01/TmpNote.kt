package xyz.galvotix.noteboat.tmp.tmp01

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No foreign key is declared, so categoryId may name no existing category.
 */
@Entity(tableName = "tmpNote")
data class TmpNote(
  @PrimaryKey(autoGenerate = true)
  val noteId: Int,
val noteText:String,
val categoryId:Int
) {
}
