/*
 * Mirrors the category table into a Compose string state and seeds two fixed categories on
 * request. Init collects the DAO Flow in viewModelScope, so each table change, including seeding,
 * reassigns categoryList.
 */
package xyz.galvotix.noteboat.tmp.tmp01

import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import xyz.galvotix.noteboat.utils.logd

class TmpVm(application: Application) : AndroidViewModel(application) {

  val categoryDao = application.tmpDatabase.categoryDao()
  val tmpNoteDao = application.tmpDatabase.tmpNoteDao()

  var categoryList: String by mutableStateOf("")

  init {
    viewModelScope.launch {
      categoryDao.getAll().collect {
        categoryList = it.toString()
      }
    }
  }

  fun insertCategories() {
    logd("insertCategories")
    viewModelScope.launch {
      // Keys 1 and 2 are fixed, so repeat calls insert nothing under the DAO's IGNORE conflict
      // strategy.
      categoryDao.insertAll(
        arrayOf(
          TmpCategory(1, "inbox", "blue"),
          TmpCategory(2, "apps", "red")
        )
      )
    }
  }

}
