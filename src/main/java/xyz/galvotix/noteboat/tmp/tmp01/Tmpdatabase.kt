package xyz.galvotix.noteboat.tmp.tmp01

import android.content.Context

/**
 * This getter calls getInstance on every access; nothing is cached here.
 */
val Context.tmpDatabase: TmpDatabase
  get() = TmpDatabase.getInstance(this)
