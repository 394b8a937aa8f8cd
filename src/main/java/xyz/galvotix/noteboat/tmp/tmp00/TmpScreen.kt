/*
 * Shows a view model's category list as text, plus a button that calls the view model's
 * insertCategories; the preview wraps the screen in the app theme.
 */
package xyz.galvotix.noteboat.tmp.tmp00

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import xyz.galvotix.noteboat.tmp.tmp01.TmpVm
import xyz.galvotix.noteboat.ui.theme.NoteBoatTheme

/**
 * With no argument, viewModel() gets the instance scoped to the nearest ViewModelStoreOwner, so
 * the same view model survives recomposition.
 */
@Composable
fun TmpScreen(vm: TmpVm = viewModel()) {
  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Text("hello tmp screen")
    Text("category list: ${vm.categoryList}")
    Button(onClick = { vm.insertCategories() }) {
      Text("button")
    }
  }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun TmpScreenPreview() {
  NoteBoatTheme {
    TmpScreen()
  }
}
