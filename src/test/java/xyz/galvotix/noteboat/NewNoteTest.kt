/*
 * Robolectric tests of creating notes: every way of leaving the new-note screen saves the text as
 * typed, whitespace-only text and cancel save nothing and clear the draft, and the draft outlives
 * the activity.
 */
package xyz.galvotix.noteboat

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NewNoteTest : AppTest() {
  /**
   * First emission of the home list, newest first.
   */
  private fun savedTexts() = runBlocking { dao.getHomeNotes().first() }.map { it.noteText }

  private fun type(text: String) {
    openNewNote()
    field.performTextInput(text)
  }

  /**
   * Reopening shows an empty field, so no draft is left, and no row was inserted.
   */
  private fun assertNothingSavedAndNoDraft() {
    waitFor("Noteboat")
    openNewNote()
    field.assertTextEquals("")
    assertEquals(listOf<String>(), savedTexts())
  }

  @Test
  fun completeSavesUntrimmedTextByArrowButtonAndBack() {
    type(" one ")
    // Arrow, complete and system back each save the note.
    rule.onNodeWithContentDescription("arrow back / complete button").performClick()
    type("two")
    rule.onNodeWithContentDescription("complete").performClick()
    type("three")
    rule.activity.onBackPressedDispatcher.onBackPressed()
    // Inserts run in coroutines, so wait until all three rows exist.
    rule.waitUntil(5000) { savedTexts().size == 3 }
    // Newest id first, with leading and trailing spaces kept.
    assertEquals(listOf("three", "two", " one "), savedTexts())
    waitFor("three")
  }

  @Test
  fun whitespaceOnlySavesNothing() {
    type("  \n ")
    rule.onNodeWithContentDescription("complete").performClick()
    assertNothingSavedAndNoDraft()
  }

  @Test
  fun cancelDiscardsTextAndDraft() {
    type("dropped")
    rule.onNodeWithContentDescription("Cancel button").performClick()
    assertNothingSavedAndNoDraft()
  }

  @Test
  fun draftIsBackAfterActivityIsClosed() {
    type("kept draft")
    // Destroying the activity drops its view models, so only the stored draft can bring the text
    // back.
    rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
    // use closes the new scenario when the block ends.
    ActivityScenario.launch(MainActivity::class.java).use {
      openNewNote()
      field.assertTextEquals("kept draft")
    }
  }
}
