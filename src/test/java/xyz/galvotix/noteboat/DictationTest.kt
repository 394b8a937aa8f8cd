/*
 * Robolectric tests of dictation on the new-note screen, using ShadowSpeechRecognizer to feed
 * results and errors into the newest recognizer. They cover the permission request, insertion at
 * the cursor and saving to the draft, listening again after results and no-match, stopping on
 * other errors and on pause, muting a stream while speech runs, and appendAtCursor by itself.
 */
package xyz.galvotix.noteboat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import xyz.galvotix.noteboat.controller.appendAtCursor

class DictationTest : AppTest() {
  /**
   * A getter, so it always follows the most recently created recognizer.
   */
  private val recognizer get() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

  /**
   * Opens a new note, types text, then goes through the permission request; afterwards dictation
   * is running.
   */
  private fun startTranscribingOnNewNote(text: String = "") {
    openNewNote()
    field.performTextInput(text)
    rule.onNodeWithContentDescription("start transcribing").performClick()
    // not granted yet: asked for, and transcribing waits for the answer
    val request = shadowOf(rule.activity).lastRequestedPermission
    assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
    rule.onNodeWithContentDescription("start transcribing").assertExists()
    // The grant comes first so the result below matches the permission state a real grant would
    // leave.
    shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // Delivering the result runs the launcher callback, which sets TRANSCRIBING.
    rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    rule.onNodeWithContentDescription("stop transcribing").assertExists()
  }

  private fun result(text: String) {
    // One hypothesis under RESULTS_RECOGNITION, the shape SpeechRecognizer delivers.
    recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
    // Lets the result collector and recomposition finish before anything is checked.
    rule.waitForIdle()
  }

  @Test
  fun resultsGoInAtCursorAndIntoDraftWhileTypingIsBlocked() {
    startTranscribingOnNewNote("ab")
    val first = recognizer.lastRecognizerIntent
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, first.action)
    // Partial results are requested.
    assertTrue(first.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false))
    // Typed while transcribing; the expected text below contains none of it.
    field.performTextInput("typed")
    result("x")
    // A new intent shows listening restarted after the result.
    assertNotSame(first, recognizer.lastRecognizerIntent)
    result("y")
    // Trace: "ab" plus " x " gives "ab x ", then plus " y " gives "ab x  y ".
    field.assertTextEquals("ab x  y ")
    // The same preferences file and key the new-note model keeps its draft under.
    val draft = rule.activity.getSharedPreferences("noteboat", Context.MODE_PRIVATE).getString("newNoteDraft", null)
    assertEquals("ab x  y ", draft)
  }

  @Test
  fun noMatchListensAgainOtherErrorStops() {
    startTranscribingOnNewNote()
    val first = recognizer.lastRecognizerIntent
    // No match is a recoverable error, so listening starts again.
    recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
    rule.waitForIdle()
    assertNotSame(first, recognizer.lastRecognizerIntent)
    // A network error stops dictation and the start icon returns, which the click below depends
    // on.
    recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
    rule.onNodeWithContentDescription("start transcribing").performClick()
    // granted now: starts at once
    rule.onNodeWithContentDescription("stop transcribing").assertExists()
  }

  @Test
  fun pauseStopsTranscribing() {
    startTranscribingOnNewNote()
    // Going from RESUMED back to STARTED passes through ON_PAUSE.
    rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
    rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    // Still the start icon after resuming: pause stopped dictation and resume did not start it.
    rule.onNodeWithContentDescription("start transcribing").assertExists()
  }

  @Test
  fun stopUnmutesOnlyWhatSpeechMuted() {
    val audio = rule.activity.getSystemService(AudioManager::class.java)!!
    // Muted before dictation, to check that stopping leaves it as it was.
    audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0)
    startTranscribingOnNewNote()
    // Reflection reaches the RecognitionListener the app registered, so onBeginningOfSpeech can be
    // called on it directly.
    val state = ShadowSpeechRecognizer::class.java.getDeclaredMethod("getState").apply { isAccessible = true }.invoke(recognizer)
    val listener = state.javaClass.getDeclaredField("recognitionListener").apply { isAccessible = true }.get(state)
    (listener as RecognitionListener).onBeginningOfSpeech()
    // Beginning of speech mutes the music stream.
    assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
    rule.onNodeWithContentDescription("stop transcribing").performClick()
    rule.waitForIdle()
    assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
    // Stopping unmutes music but keeps the notification stream muted as before.
    assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION))
  }

  @Test
  fun appendAtCursorPadsResultAtCursorAndSkipsEmpty() {
    // Cursor between a and b.
    val value = TextFieldValue("ab", TextRange(1))
    // Trace: " x " goes in at 1, giving "a x b" with the cursor at 1 + 3 = 4.
    assertEquals(TextFieldValue("a x b", TextRange(4)), appendAtCursor(value, "x"))
    // An empty result returns the same instance, not a copy.
    assertSame(value, appendAtCursor(value, ""))
  }
}
