package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

// Lays out a horizontally scrolling row of selectable preset cards, or an empty placeholder
// surface when there are no presets.
@Composable
fun SubmissionPresetPickerPanel(
    presets: List<SubmissionPreset>,
    selectedPresetId: String?,
    onPresetSelected: (String) -> Unit,
    onEditPreset: (SubmissionPreset) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // With no presets, an empty rounded surface still takes the full width, and the function
    // returns before building the scrolling row.
    if (presets.isEmpty()) {
        Surface(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = paper
        ) {}
        return
    }
    Row(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A card is selected only when its id equals selectedPresetId; a null id selects none, and
        // presets sharing an id all show as selected.
        presets.forEach { preset ->
            val selected = preset.id == selectedPresetId
            // The clip comes before clickable so the press ripple stays inside the rounded
            // corners. The selected semantics with Role.RadioButton let accessibility services
            // read the cards as one choice group.
            Surface(
                modifier = Modifier
                    .width(218.dp)
                    .heightIn(min = 154.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .semantics { this.selected = selected }
                    .clickable(
                        enabled = enabled,
                        role = Role.RadioButton,
                        onClick = { onPresetSelected(preset.id) }
                    ),
                shape = RoundedCornerShape(18.dp),
                color = if (selected) jadeSoft else paper,
                border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) jade else divider)
            ) {
                // The Surface passes on its 154dp minimum height, so the Column gets a minimum
                // height of its own.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Surface(
                            modifier = Modifier.size(34.dp),
                            shape = CircleShape,
                            color = if (selected) jade else canvasGray
                        ) {
                            PresetSelectionMark(selected)
                        }
                        Spacer(modifier = Modifier.width(9.dp))
                        // The weight gives the title whatever width is left after the 34dp mark
                        // and 9dp gap, so long titles are cut to one line with an ellipsis.
                        Text(
                            text = preset.title,
                            modifier = Modifier.weight(1f),
                            color = ink,
                            style = MaterialTheme.typography.titleMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = preset.description,
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                    // This spacer takes the leftover height so the edit button sits at the bottom
                    // of the card.
                    Spacer(modifier = Modifier.weight(1f))
                    // This click calls onEditPreset, not onPresetSelected. The button keeps a 48dp
                    // minimum touch height, and zero padding lines it up with the text's left
                    // edge.
                    TextButton(
                        onClick = { onEditPreset(preset) },
                        modifier = Modifier.heightIn(min = 48.dp),
                        enabled = enabled,
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                    ) {
                    }
                }
            }
        }
    }
}
