/*
 * Stops dictation whenever the host lifecycle reaches ON_PAUSE by writing NOT_TRANSCRIBING to the
 * shared flow; resuming does not start it again.
 */
package xyz.galvotix.noteboat.composable

import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.flow.MutableStateFlow
import xyz.galvotix.noteboat.vm.TranscribingState

@Composable
fun OnPauseLifecycleEvent(transcribingStateFlow: MutableStateFlow<TranscribingState>) {
  LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
    transcribingStateFlow.value = TranscribingState.NOT_TRANSCRIBING
  }
}
