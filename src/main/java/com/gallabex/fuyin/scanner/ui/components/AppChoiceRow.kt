/*
 * Draws one radio-style option in a choice list: a full-width row with a checked or unchecked
 * icon, a title and an optional description. The row keeps no selection state of its own. A tap
 * only hands the choice's id to the caller, so the caller must pass back the new selected flag.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade

@Composable
internal fun AppChoiceRow(
    selected: Boolean,
    choice: AppModalChoice,
    onChoiceSelected: (String) -> Unit,
) {
    // The whole row is the selectable target with the radio-button role, so taps and accessibility
    // act on the row, and a disabled choice ignores taps. The click action is remembered per
    // callback and choice, so it is rebuilt only when either changes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .selectable(
                selected = selected,
                enabled = choice.enabled,
                role = Role.RadioButton,
                onClick = remember(onChoiceSelected, choice) { ChoiceSelectAction(onChoiceSelected, choice) },
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description is needed because the row's selectable semantics already report
        // the selected state.
        Icon(
            imageVector = if (selected) Icons.Outlined.RadioButtonChecked else Icons.Outlined.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (selected) jade else inkMuted,
        )
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                text = choice.title,
                style = MaterialTheme.typography.bodyLarge,
                color = if (choice.enabled) ink else inkMuted,
            )
            // When the description is null, only the title is shown.
            choice.description?.let { description ->
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = inkMuted,
                )
            }
        }
    }
}
