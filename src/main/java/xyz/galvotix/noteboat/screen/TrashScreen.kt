/*
 * Renders a Trash screen: a Material 3 scaffold with a titled top app bar and a placeholder text
 * body.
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
fun TrashScreen() {
  Scaffold(
    topBar = { TopAppBar(title = { Text("Trash") }) },
  ) {
    // Applying the scaffold's inner padding keeps the column below the top bar.
    Column(modifier = Modifier.padding(it)) {
      Text("trash screen")
    }
  }
}
