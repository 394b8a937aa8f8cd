/*
 * Settings route: a Scaffold with a titled top bar over a Column showing the text settings screen,
 * which HomeTest waits for after tapping settings.
 */
package xyz.galvotix.noteboat.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen() {
  Scaffold(
    topBar = { TopAppBar(title = { Text("Settings") }) },
  ) {
    // The Scaffold padding keeps the text below the top bar.
    Column(modifier = Modifier.padding(it)) {
      Text("settings screen")
    }
  }
}
