/*
 * Room DAO interface for notes that declares no operations.
 */
package xyz.galvotix.noteboat.tmp.tmp01

import androidx.room.Dao

@Dao
interface TmpNoteDao {}
