/*
 * Wraps the platform SpeechRecognizer so that callers see recognition as coroutine flows.
 * SpeechController creates the recognizer and registers the listener built here, which emits the
 * first recognized string to resultsFlow or partialResultsFlow and a RecognitionListenerEvent for
 * each result or error. When speech begins, the listener mutes the notification and music streams
 * and records which ones it muted, so stopListening can unmute only those and clear the flags.
 * Callers create the controller, call startListening per session and destroy at the end.
 * appendAtCursor places a recognized string into a Compose text field value.
 */
package xyz.galvotix.noteboat.controller

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import xyz.galvotix.noteboat.utils.logd

/**
 * Launching lets the recognizer callbacks, which are not suspending, emit to the suspending flow;
 * with no collector active the event is dropped.
 */
private fun emitRecognitionListenerEvent(scope: CoroutineScope, controller: SpeechController, event: RecognitionListenerEvent) {
  scope.launch {
    controller.recognitionListenerEventSharedFlow.emit(event)
  }
}

fun setRecognitionListener(
  speechRecognizer: SpeechRecognizer, speechController: SpeechController, scope: CoroutineScope,
  audioManager: AudioManager,
  context: Context
) {
  speechRecognizer.setRecognitionListener(object : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) {
      logd("onReadyForSpeech")
    }

    override fun onBeginningOfSpeech() {
      logd("onBeginningOfSpeech")
      // The flag guard keeps a second beginning of speech in the same session from replacing true
      // with false, since muteStream sees the stream already muted and would lose the record that
      // this listener muted it.
      if (!speechController.setNotificationMute) {
        speechController.setNotificationMute = muteStream(audioManager, speechController, AudioManager.STREAM_NOTIFICATION)
      }
      if (!speechController.setMusicMute) {
        speechController.setMusicMute = muteStream(audioManager, speechController, AudioManager.STREAM_MUSIC)
      }
    }

    // returns true when this call muted the stream, false when it was already muted
    private fun muteStream(audioManager: AudioManager, speechController: SpeechController, streamType: Int): Boolean {
      if (audioManager.isStreamMute(streamType)) return false
      try {
        speechController.audioManager.adjustStreamVolume(
          streamType, // Stream type.
          AudioManager.ADJUST_MUTE, // Direction. Here, mute the stream.
          0
        ) // Flags.
      } catch (e: SecurityException) {
        // Well can't control it then.
      }
      return true
    }

    override fun onBufferReceived(buffer: ByteArray?) {
      logd("onBufferReceived")
    }

    override fun onEndOfSpeech() {
      logd("onEndOfSpeech ${System.currentTimeMillis()}")
    }

    // Timeout and no match go out as ON_ERROR_CONTINUE; any other error code goes out as
    // ON_ERROR_OTHER.
    override fun onError(error: Int) {
      logd("onError $error ${System.currentTimeMillis()}")
      // a speech timeout or no match: keep listening
      if (error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT && error != SpeechRecognizer.ERROR_NO_MATCH) {
        emitRecognitionListenerEvent(scope, speechController, RecognitionListenerEvent.ON_ERROR_OTHER)
        return
      }
      emitRecognitionListenerEvent(scope, speechController, RecognitionListenerEvent.ON_ERROR_CONTINUE)
    }

    // Only the first entry of the match list reaches resultsFlow; ON_RESULTS is emitted even when
    // the bundle or the list is null.
    override fun onResults(results: Bundle?) {
      logd("onResults ${System.currentTimeMillis()}")
      results?.apply {
        val matches = getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        logd(matches.toString())
        matches?.get(0)?.let {
          scope.launch {
            speechController.resultsFlow.emit(it)
          }
        }
      }
      emitRecognitionListenerEvent(scope, speechController, RecognitionListenerEvent.ON_RESULTS)
    }

    // Partial matches only arrive because startListening sets EXTRA_PARTIAL_RESULTS.
    override fun onPartialResults(partialResults: Bundle?) {
      logd("onPartialResults")
      partialResults?.apply {
        val matches = getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        logd(matches.toString())
        matches?.get(0)?.let {
          scope.launch {
            speechController.partialResultsFlow.emit(it)
          }
        }
      }
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
      logd("onEvent")
    }

    override fun onRmsChanged(rmsdB: Float) {
    }
  })
}

/**
 * Inserts the result at selection.start with a space on each side and puts the cursor after the
 * trailing space; selected text is kept, not replaced. For "abcd" with the cursor at 2 and result
 * "hi", the text becomes "ab hi cd" and the cursor moves to 2 + 2 + 2 = 6, just before "cd". An
 * empty result returns tfv unchanged.
 */
fun appendAtCursor(tfv: TextFieldValue, result: String): TextFieldValue {
  if (result.isNotEmpty()) {
    val selectionStart = tfv.selection.start
    val pre = tfv.text.substring(0, selectionStart)
    val post = tfv.text.substring(selectionStart)
    val newText = "$pre $result $post"
    val newSel = TextRange(start = selectionStart + result.length + 2, end = selectionStart + result.length + 2)
    return TextFieldValue(
      text = newText,
      selection = newSel
    )
  }
  return tfv
}

enum class RecognitionListenerEvent {
  ON_RESULTS,
  ON_ERROR_CONTINUE,
  ON_ERROR_OTHER
}

class SpeechController(context: Context, scope: CoroutineScope) {
  val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  // set when the listener muted the stream, so that stopping unmutes only those
  var setNotificationMute = false
  var setMusicMute = false

  val recognitionListenerEventSharedFlow = MutableSharedFlow<RecognitionListenerEvent>()
  val resultsFlow = MutableSharedFlow<String>()
  val partialResultsFlow = MutableSharedFlow<String>()

  /**
   * Declared after audioManager and the flows because property initializers run in order, and the
   * listener setup is handed audioManager and this controller.
   */
  private val speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context).also {
    setRecognitionListener(it, this, scope, audioManager, context)
  }

  fun startListening() {
    // Partial results are requested so that partialResultsFlow gets text while the user is still
    // speaking.
    speechRecognizer.startListening(
      Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
    )
  }

  fun stopListening() {
    speechRecognizer.stopListening()
    // Clearing each flag after unmuting lets the next session mute again and keeps repeated stops
    // from unmuting a stream a second time.
    if (setNotificationMute) {
      unmuteStream(AudioManager.STREAM_NOTIFICATION)
      setNotificationMute = false
    }
    if (setMusicMute) {
      unmuteStream(AudioManager.STREAM_MUSIC)
      setMusicMute = false
    }
  }

  private fun unmuteStream(streamType: Int) {
    try {
      audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_UNMUTE, 0)
    } catch (e: SecurityException) {
      // as on muting: the stream is left as it is
    }
  }

  fun destroy() {
    // Stopping first restores any stream muted by this controller before the recognizer is
    // released.
    stopListening()
    speechRecognizer.destroy()
  }
}
