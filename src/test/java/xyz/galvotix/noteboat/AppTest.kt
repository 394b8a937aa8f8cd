/*
 * Base for the Robolectric UI tests: each test launches MainActivity through a Compose rule, seeds
 * notes through the DAO on a fresh database, and finds screens and fields through semantics
 * lookups. Ids follow insert order from 1, which the subclasses rely on.
 */
package xyz.galvotix.noteboat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.data.NoteDatabase

/**
 * Robolectric gives each test a new Application, so the singletons that hold the last one are
 * dropped after it: the given database and the view model factory. The database is left open, as
 * a query may still be running.
 */
fun dropSingletons(database: Class<out RoomDatabase>) =
  listOf(database to "instance", ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")
    .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }

/** MainActivity on a fresh note database. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
  /**
   * Launches MainActivity before each test and gives subclasses its activity and node finders.
   */
  @get:Rule
  val rule = createAndroidComposeRule<MainActivity>()

  // not rule.activity: that drains the main looper, which must not run inside runBlocking
  val database get() = NoteDatabase.getInstance(ApplicationProvider.getApplicationContext())
  /**
   * A getter, so each call goes through the database of the current Application.
   */
  val dao get() = database.noteDao()

  // one transaction: Room may miss an invalidation when writes from another thread follow fast
  fun insert(vararg notes: Note) = runBlocking { database.withTransaction { notes.forEach { dao.insert(it) } } }

  /**
   * Polls for up to 5000 ms until nodes with exactly this text exist, or with present false until
   * none do; onAllNodes avoids failing when there are several.
   */
  fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(5000) {
    rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
  }

  /**
   * The one node accepting text input, the note field; using it fails if there are none or
   * several.
   */
  val field get() = rule.onNode(hasSetTextAction())

  fun openNewNote() {
    rule.onNodeWithContentDescription("add note").performClick()
    // The title New note marks that the route is shown.
    waitFor("New note")
  }

  /**
   * Top edge in root coordinates; a smaller value means higher on screen, which the ordering
   * checks compare.
   */
  fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

  /**
   * Runs after every test, so the next test's getInstance builds against its own Application.
   */
  @After
  fun dropNoteDatabase() = dropSingletons(NoteDatabase::class.java)
}
