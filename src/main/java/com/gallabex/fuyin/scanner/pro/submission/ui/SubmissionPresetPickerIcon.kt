/*
 * Draws one icon for a preset picker entry that follows the selection flag: a white check-circle
 * when selected and a jade document icon otherwise.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.jade

internal class SubmissionPresetPickerIcon(
    private val isSelected: Boolean
) {
    @Composable
    fun Content() {
        // Because no content description is given, accessibility services treat the icon as
        // decorative, and the 7dp padding applies in both states.
        Icon(
            imageVector = if (isSelected) {
                Icons.Outlined.CheckCircle
            } else {
                Icons.Outlined.Description
            },
            contentDescription = null,
            modifier = Modifier.padding(7.dp),
            tint = if (isSelected) Color.White else jade
        )
    }
}
