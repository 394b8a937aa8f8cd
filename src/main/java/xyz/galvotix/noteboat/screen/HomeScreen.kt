/*
 * Builds the home screen of the notes app: a scaffold with a top bar leading to trash and
 * settings, a floating button opening the new-note route, and a lazy list of notes. HomeContent
 * collects two flows from HomeViewModel, all notes and the set of notes whose actions are shown,
 * and stacks an ActionsCard under a NoteCard for each note. A horizontal drag on a card calls the
 * view model's reveal or hide handler, and the set that the view model emits then decides whether
 * that card slides left to uncover its actions.
 */
package xyz.galvotix.noteboat.screen

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.twotone.Delete
import androidx.compose.material.icons.twotone.PushPin
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.math.roundToInt
import xyz.galvotix.noteboat.LocalNavController
import xyz.galvotix.noteboat.composable.ActionsCard
import xyz.galvotix.noteboat.data.Note
import xyz.galvotix.noteboat.vm.HomeViewModel

@Composable
fun HomeScreen() {
  val navController = LocalNavController.current
  Scaffold(
    topBar = { HomeTopBar() },
    floatingActionButton = {
      FloatingActionButton(
        onClick = {
          navController.navigate("new-note")
        }
      ) {
        Icon(imageVector = Icons.Filled.Add, contentDescription = "add note")
      }
    },
    floatingActionButtonPosition = FabPosition.End,
    content = {
      HomeContent(it)
    },
  )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTopBar() {
  val navController = LocalNavController.current
  TopAppBar(
    title = { Text("Noteboat") },
    modifier = Modifier,
    actions = {
      IconButton(
        onClick = {
          navController.navigate("trash")
        }
      ) {
        Icon(imageVector = Icons.TwoTone.Delete, contentDescription = "trash")
      }
      IconButton(
        onClick = {
          navController.navigate("settings")
        }
      ) {
        Icon(imageVector = Icons.TwoTone.Settings, contentDescription = "settings")
      }
    }

  )
}

@Composable
fun HomeContent(paddingValues: PaddingValues) {
  // Obtains the HomeViewModel from the current ViewModelStoreOwner, so the screen's recompositions
  // share one instance.
  val model = viewModel<HomeViewModel>()
  // Starts from an empty list, so the list renders with no rows until the flow first emits.
  val allNotes = model.allNotes.collectAsState(initial = listOf())
  // Revealed state is checked with contains on this set, so it depends on Note equality; until the
  // flow emits, no card is revealed.
  val offsetNotes = model.offsetNotes.collectAsState(initial = emptySet<Note>())

  LazyColumn(
    modifier = Modifier.padding(paddingValues),
    contentPadding = PaddingValues(10.dp)
  ) {
    // Rows are keyed by the note's hashCode rather than by list position.
    items(allNotes.value, key = { it.hashCode() }) { note ->
      Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Drawn first, so the NoteCard below covers it until the card is offset to the left.
        ActionsCard(note = note)
        NoteCard(
          note = note,
          isRevealed = offsetNotes.value.contains(note),
          onRevealActions = model::onRevealActions,
          onHideActions = model::onHideActions,
        )
      }
    }
    // Adds 52dp of empty space after the last note so it can scroll up clear of the bottom of the
    // screen.
    item {
      Spacer(Modifier.height(52.dp))
    }
  }
}

@Composable
fun NoteCard(
  note: Note,
  isRevealed: Boolean,
  onRevealActions: (Note) -> Unit,
  onHideActions: (Note) -> Unit,
) {
  val navController = LocalNavController.current
  // Remembered once, so later isRevealed values do not reset it; it starts with its target set to
  // the opposite of the initial value.
  val transitionState = remember { MutableTransitionState(isRevealed).apply { targetState = !isRevealed } }
  val transition = rememberTransition(transitionState, label = "cardTransition")
  // The target lambda ignores its state argument and reads isRevealed directly: -350 px when
  // revealed, 0 otherwise. A change in isRevealed moves the card over a 500 ms tween.
  val cardOffsetTransition by transition.animateFloat(
    label = "cardOffsetTransition",
    transitionSpec = { tween(500) },
  ) { state ->
    if (isRevealed) -350f else 0f
  }
  Card(
    modifier = Modifier
      .fillMaxWidth()
      .padding(0.dp, 5.dp)
      .offset { IntOffset(cardOffsetTransition.roundToInt(), 0) }
      .pointerInput(Unit) {
        // swiping right hides the actions, swiping left reveals them
        detectHorizontalDragGestures { _, dragAmount ->
          if (dragAmount > 20) {
            // Each drag event is judged on its own delta: 25 px calls onHideActions, -25 calls
            // onRevealActions, and 10 does neither. A long drag can fire the same callback many
            // times.
            onHideActions(note)
          } else if (dragAmount < -20) {
            onRevealActions(note)
          }
        }
      }
      .clickable {
        // Opens the editor route for this note's noteId.
        navController.navigate("edit-note/${note.noteId}")
      }
  ) {
    Column(
      modifier = Modifier.padding(10.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // Pinned notes show a pin icon shifted 8dp left and 5dp up toward the card's corner.
      if (note.pinned) {
        Icon(
          imageVector = Icons.TwoTone.PushPin,
          contentDescription = "pinned",
          modifier = Modifier.offset(x = (-8).dp, y = (-5).dp)
        )
      }

      Text(note.noteText)
    }
  }
}
