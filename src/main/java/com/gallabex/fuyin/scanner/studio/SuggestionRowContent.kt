/*
 * Builds the rows for one sensitive-data suggestion: a checkbox bound to suggestion.selected, its
 * label, and a remove button, each wired to an action object built from the view model and this
 * suggestion. A keep-last-four switch appears only when keepTail is non-null.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal fun SuggestionRowContent(
    suggestion: SensitiveSuggestion,
    viewModel: MaterialToolsViewModel
): @Composable ColumnScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = suggestion.selected,
            onCheckedChange = SuggestionToggleAction(viewModel, suggestion)
        )
        // weight(1f) gives the label the row's spare width, which pushes the remove button to the
        // end.
        Text(
            suggestion.label,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall
        )
        // SuggestionRemoveIcon returns a composable lambda, so the trailing () invokes it at once
        // to emit the icon.
        IconButton(
            onClick = RemoveSuggestionAction(viewModel, suggestion)
        ) { SuggestionRemoveIcon(suggestion)() }
    };
    if (suggestion.keepTail != null) {
        val checked = suggestion.keepLastFour
        val onCheckedChange = SuggestionSelectionAction(viewModel, suggestion)
        StudioSwitch(
            title = "保留尾四位",
            description = "请放大核对边界是否准确",
            checked,
            onCheckedChange
        )
    }
}
