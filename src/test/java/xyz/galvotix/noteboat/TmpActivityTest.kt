/*
 * Robolectric test of TmpActivity: the first click on button must add inbox then apps to the shown
 * category list, and a second click must leave that list unchanged. The TmpDatabase singleton is
 * dropped after each run like the note database.
 */
package xyz.galvotix.noteboat

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.galvotix.noteboat.tmp.tmp00.TmpActivity
import xyz.galvotix.noteboat.tmp.tmp01.TmpDatabase

@RunWith(RobolectricTestRunner::class)
class TmpActivityTest {
  @get:Rule
  val rule = createAndroidComposeRule<TmpActivity>()

  /**
   * Full text of the node whose text contains category list:, read from its semantics.
   */
  private fun categoryList() = rule.onNodeWithText("category list:", substring = true).fetchSemanticsNode()
    .config[SemanticsProperties.Text].single().text

  /**
   * Lets the next test's Application build its own TmpDatabase.
   */
  @After
  fun dropTmpDatabase() = dropSingletons(TmpDatabase::class.java)

  @Test
  fun buttonInsertsInboxAndAppsOnce() {
    // Waits until the empty list is shown before clicking.
    rule.waitUntil(5000) { rule.onAllNodesWithText("category list: []").fetchSemanticsNodes().isNotEmpty() }
    rule.onNodeWithText("button").performClick()
    rule.waitUntil(5000) { "apps" in categoryList() }
    val shown = categoryList()
    // Each categoryText= word in display order, e.g. inbox then apps.
    assertEquals(listOf("inbox", "apps"), Regex("categoryText=(\\w+)").findAll(shown).map { it.groupValues[1] }.toList())
    rule.onNodeWithText("button").performClick()
    // Gives a second insert, if any, time to reach the list before the comparison.
    Thread.sleep(300)
    rule.waitForIdle()
    assertEquals(shown, categoryList())
  }
}
