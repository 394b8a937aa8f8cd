/*
 * Bottom bar shared by the note screens: a mic toggle that writes a
 * MutableStateFlow<TranscribingState>, and a floating check button that runs onComplete. The bar
 * only writes the flow; starting or stopping the recognizer is left to whoever collects it.
 * Starting needs RECORD_AUDIO: if it is already held the state flips at once, otherwise the system
 * request is shown and the flip waits for the launcher callback.
 */
package xyz.galvotix.noteboat.composable

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.MutableStateFlow
import xyz.galvotix.noteboat.vm.TranscribingState

@Composable
fun NoteBottomAppBar(transcribingStateFlow: MutableStateFlow<TranscribingState>, onComplete: () -> Unit) {
  val context = LocalContext.current
  // collectAsState recomposes the bar on every change, so the icon also follows writes made
  // elsewhere, such as a pause or a recognizer error setting NOT_TRANSCRIBING.
  val transcribingState by transcribingStateFlow.collectAsState()
  // Transcribing starts once RECORD_AUDIO is granted.
  val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
    // A denial leaves the state untouched, so the start icon stays.
    if (it) transcribingStateFlow.value = TranscribingState.TRANSCRIBING
  }

  BottomAppBar(
    actions = {
      if (transcribingState == TranscribingState.TRANSCRIBING) {
        // Stopping needs no permission check; the collector of the flow ends listening.
        IconButton(onClick = { transcribingStateFlow.value = TranscribingState.NOT_TRANSCRIBING }) {
          Icon(Icons.Filled.MicOff, contentDescription = "stop transcribing")
        }
      } else {
        IconButton(onClick = {
          if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            transcribingStateFlow.value = TranscribingState.TRANSCRIBING
          } else {
            // The launcher has to be registered during composition, which is why it is created
            // above and only launched here.
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
          }
        }) {
          Icon(Icons.Filled.Mic, contentDescription = "start transcribing")
        }
      }
    },
    floatingActionButton = {
      FloatingActionButton(onClick = onComplete) {
        Icon(Icons.Filled.Check, contentDescription = "complete")
      }
    }
  )
}
