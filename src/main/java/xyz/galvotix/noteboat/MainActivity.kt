/*
 * Hosts the whole app in one Compose tree: the theme wraps a NavHost whose string routes map to
 * the five screens, and the NavHostController is handed to every screen through LocalNavController
 * instead of as a parameter. The edit route carries the note id as an Int path argument.
 */
package xyz.galvotix.noteboat

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import xyz.galvotix.noteboat.screen.EditNoteScreen
import xyz.galvotix.noteboat.screen.HomeScreen
import xyz.galvotix.noteboat.screen.NewNoteScreen
import xyz.galvotix.noteboat.screen.SettingsScreen
import xyz.galvotix.noteboat.screen.TrashScreen
import xyz.galvotix.noteboat.ui.theme.NoteBoatTheme

/**
 * A static local with no default: reading it outside the CompositionLocalProvider below throws, so
 * every screen must be composed inside this NavHost.
 */
val LocalNavController = staticCompositionLocalOf<NavHostController> { error("no NavHostController provided") }

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      NoteBoatTheme {
        // remember keeps one controller, and so one back stack, across recompositions.
        val navController = rememberNavController()
        CompositionLocalProvider(LocalNavController provides navController) {
          // A navigate call must match a route exactly, e.g. edit-note/3 opens note 3; home is the
          // bottom of the stack.
          NavHost(navController, startDestination = "home") {
            composable("home") { HomeScreen() }
            composable("new-note") { NewNoteScreen() }
            // EditNoteViewModel reads noteId from its SavedStateHandle.
            composable("edit-note/{noteId}", listOf(navArgument("noteId") { type = NavType.IntType })) {
              EditNoteScreen()
            }
            composable("trash") { TrashScreen() }
            composable("settings") { SettingsScreen() }
          }
        }
      }
    }
  }
}
