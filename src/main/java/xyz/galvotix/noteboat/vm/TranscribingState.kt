/*
 * The two states of the mic toggle, shared by the bar and the dictation models.
 */
package xyz.galvotix.noteboat.vm

enum class TranscribingState {
  NOT_TRANSCRIBING,
  TRANSCRIBING
}
