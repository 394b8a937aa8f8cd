/*
 * Robolectric tests of the home screen: list order and filtering, swiping to reveal and hide card
 * actions, pin and unpin, trashing, editing a tapped note, and the top bar's navigation. Each test
 * inserts on a fresh database, so ids follow insert order.
 */
package xyz.galvotix.noteboat

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import xyz.galvotix.noteboat.data.Note

class HomeTest : AppTest() {
  @Test
  fun start() {
    // Ids 1 to 4 in argument order; expected list: pinned note (2), newer (4), older (1), with
    // trashed note (3) absent.
    insert(Note(0, "older"), Note(0, "pinned note", pinned = true), Note(0, "trashed note", trashed = true), Note(0, "newer"))
    waitFor("older")
    rule.onNodeWithText("Noteboat").assertExists()
    // Prints the semantics tree to the test output.
    println(rule.onRoot().printToString())
    rule.onNodeWithText("trashed note").assertDoesNotExist()
    assertTrue(top("pinned note") < top("newer") && top("newer") < top("older"))
    // the list starts below the top app bar
    assertTrue(top("pinned note") > rule.onNodeWithContentDescription("trash").fetchSemanticsNode().boundsInRoot.bottom)
  }

  /**
   * Left edge in root coordinates; it shrinks while a card is slid left.
   */
  private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.x

  /**
   * Swiping left slides the card open; waitForIdle lets the movement finish.
   */
  private fun reveal(text: String) {
    rule.onNodeWithText(text).performTouchInput { swipeLeft() }
    rule.waitForIdle()
  }

  // At xxhdpi the slid card stays partly on screen, so it can be swiped back.
  @Test
  @Config(qualifiers = "xxhdpi")
  fun swipeRevealsAndHidesActions() {
    insert(Note(0, "a"))
    waitFor("a")
    val start = left("a")
    reveal("a")
    assertTrue(left("a") < start)
    // Swiping from the centre to the right edge slides it back.
    rule.onNodeWithText("a").performTouchInput { swipeRight(startX = centerX, endX = right) }
    rule.waitForIdle()
    // Back at exactly the starting position.
    assertEquals(start, left("a"))
  }

  @Test
  fun pinMovesNoteFirstAndUnpinUndoesIt() {
    insert(Note(0, "older"), Note(0, "newer"))
    waitFor("older")
    reveal("older")
    // Newer (id 2) is listed first, so index 1 is the pin button of older.
    rule.onAllNodesWithContentDescription("pin")[1].performClick()
    rule.waitUntil(5000) { top("older") < top("newer") }
    // A pinned marker shows on the pinned card.
    rule.onNodeWithContentDescription("pinned").assertExists()
    reveal("older")
    // The pinned card is the only one offering unpin.
    rule.onNodeWithContentDescription("unpin").performClick()
    rule.waitUntil(5000) { top("newer") < top("older") }
    rule.onNodeWithContentDescription("pinned").assertDoesNotExist()
  }

  @Test
  fun deleteTrashesNote() {
    insert(Note(0, "keep"), Note(0, "bin"))
    waitFor("bin")
    reveal("bin")
    // bin (id 2) has the higher id, so its delete button comes first.
    rule.onAllNodesWithContentDescription("delete")[0].performClick()
    waitFor("bin", present = false)
    rule.onNodeWithText("keep").assertExists()
    // The row is still found by id, only marked trashed.
    assertTrue(runBlocking { dao.getNote(2) }.trashed)
  }

  @Test
  fun editSavesTypedTextToTappedNote() {
    insert(Note(0, "first"), Note(0, "second"))
    waitFor("first")
    rule.onNodeWithText("first").performClick()
    waitFor("Edit note")
    // Changed on the edit screen; since edits are saved as typed, going back alone must keep the
    // change.
    rule.onNodeWithText("first").performTextReplacement("first edited")
    rule.activity.onBackPressedDispatcher.onBackPressed()
    waitFor("Noteboat")
    waitFor("first edited")
    rule.onNodeWithText("second").assertExists()
    // The tapped note is id 1.
    assertEquals("first edited", runBlocking { dao.getNote(1) }.noteText)
  }

  @Test
  fun topBarOpensTrashAndSettings() {
    rule.onNodeWithContentDescription("trash").performClick()
    // Each button opens its route; back returns home before the next tap.
    waitFor("trash screen")
    rule.activity.onBackPressedDispatcher.onBackPressed()
    rule.onNodeWithContentDescription("settings").performClick()
    waitFor("settings screen")
  }
}
