/*
 * Close icon for a suggestion's remove control. Its content description includes the suggestion's
 * label, so accessibility services announce which item would be removed.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class SuggestionRemoveIcon(
    private val suggestion: SensitiveSuggestion,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Outlined.Close, "移除${suggestion.label}")
    }
}
