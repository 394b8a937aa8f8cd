package xyz.galvotix.noteboat

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.data.NoteDatabase

/**
 * MainActivity on a fresh note database. Robolectric gives each test a new Application, so the
 * singletons that hold the last one (the database, the view model factory) are dropped after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
  @get:Rule
  val rule = createAndroidComposeRule<MainActivity>()

  val dao get() = NoteDatabase.getInstance(rule.activity).noteDao()

  fun insert(vararg notes: Note) = runBlocking { notes.forEach { dao.insert(it) } }

  fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(5000) {
    rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
  }

  fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

  @After
  fun dropSingletons() {
    NoteDatabase.getInstance(rule.activity).close()
    listOf(NoteDatabase::class.java to "instance", ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")
      .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
  }
}
