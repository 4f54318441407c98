/*
 * Renders one submission preset as a clickable rounded card in a lazy list. A private helper lays
 * out the preset's title and description. Clicking passes the preset to onPresetSelected. The
 * highlight comes only from the selectedPreset passed in, so it moves only after the caller
 * recomposes with a new selection.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

internal class SubmissionPresetItemContent(
    private val items: List<SubmissionPreset>,
    private val selectedPreset: SubmissionPreset,
    private val onPresetSelected: (SubmissionPreset) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must be valid for items, or this throws IndexOutOfBoundsException.
        val preset = items[index]
        // The clip is applied before clickable, so the click indication stays inside the 18 dp
        // rounded corners. The card is highlighted when the ids match, not when the objects are
        // equal. A different instance with the same id is still shown as selected.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .clickable { onPresetSelected(preset) },
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (preset.id == selectedPreset.id) jadeSoft else Color.White
            )
        ) {
            SubmissionPresetCardContent(preset)
        }
    }
}

@Composable
private fun SubmissionPresetCardContent(preset: SubmissionPreset) {
    // The title sits above the muted, smaller description, with both inside 15 dp of padding.
    Column(Modifier.padding(15.dp)) {
        Text(preset.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(preset.description, color = inkMuted, style = MaterialTheme.typography.bodySmall)
    }
}
