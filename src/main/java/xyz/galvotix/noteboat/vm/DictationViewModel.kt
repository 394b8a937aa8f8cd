/*
 * Three coroutines in viewModelScope join the dictation parts: one turns each transcribing state
 * into a start or stop call, one inserts each recognized phrase at the cursor and saves it, and
 * one restarts listening after a result or a recoverable error. Subclasses supply only the text
 * state and the save target, so the same loop drives both note screens.
 */
package xyz.galvotix.noteboat.vm

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import xyz.galvotix.noteboat.controller.RecognitionListenerEvent
import xyz.galvotix.noteboat.controller.SpeechController
import xyz.galvotix.noteboat.controller.appendAtCursor

/**
 * The dictation shared by the note screens: transcribingStateFlow starts and stops the
 * SpeechController, and each result is put in at the cursor and saved through updateDb.
 */
abstract class DictationViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Owned by the subclass; each result replaces it with a new TextFieldValue, text and cursor
   * together.
   */
  abstract val noteTextFieldValueState: MutableState<TextFieldValue>

  /**
   * A StateFlow ignores writing the value it already holds, so repeated start or stop writes cause
   * no extra calls.
   */
  val transcribingStateFlow = MutableStateFlow(TranscribingState.NOT_TRANSCRIBING)

  /**
   * Tied to viewModelScope, so its work ends with this model.
   */
  private val speechController = SpeechController(application, viewModelScope)

  abstract fun updateDb(text: String)

  init {
    viewModelScope.launch {
      // A StateFlow hands its current value to a new collector, so this first runs at once with
      // NOT_TRANSCRIBING and calls stopListening.
      transcribingStateFlow.collect {
        if (it == TranscribingState.TRANSCRIBING) speechController.startListening() else speechController.stopListening()
      }
    }
    viewModelScope.launch {
      speechController.resultsFlow.collect {
        // Worked example: text ab with the cursor at 2 and result x gives "ab x " with the cursor
        // at 5.
        noteTextFieldValueState.value = appendAtCursor(noteTextFieldValueState.value, it)
        // Saved after every result, so dictated text is stored even if nothing is typed
        // afterwards.
        updateDb(noteTextFieldValueState.value.text)
      }
    }
    viewModelScope.launch {
      speechController.recognitionListenerEventSharedFlow.collect {
        when (it) {
          // Restarts only while still transcribing, so a result arriving after the user pressed
          // stop does not open the mic again.
          RecognitionListenerEvent.ON_RESULTS, RecognitionListenerEvent.ON_ERROR_CONTINUE ->
            if (transcribingStateFlow.value == TranscribingState.TRANSCRIBING) speechController.startListening()
          // Any other error ends dictation through the flow, so the first collector calls
          // stopListening and the bar shows the start icon.
          RecognitionListenerEvent.ON_ERROR_OTHER -> transcribingStateFlow.value = TranscribingState.NOT_TRANSCRIBING
        }
      }
    }
  }

  override fun onCleared() {
    // Releases the recognizer when the model is cleared; nothing can restart it afterwards.
    speechController.destroy()
  }
}
