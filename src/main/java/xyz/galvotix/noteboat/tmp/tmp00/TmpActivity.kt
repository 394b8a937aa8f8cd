/*
 * Launches an activity whose whole content is TmpScreenPreview, which runs the themed temporary
 * screen on a device.
 */
package xyz.galvotix.noteboat.tmp.tmp00

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class TmpActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      TmpScreenPreview()
    }
  }
}
