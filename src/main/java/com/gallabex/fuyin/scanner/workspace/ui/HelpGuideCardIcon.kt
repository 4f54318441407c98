/*
 * Draws a guide's topic icon in jade: 22 dp of icon inside 10 dp of padding, so it fills a 42 dp
 * square within the card's circle. The description is null because the merged row description
 * already names the guide.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade

@Immutable
internal class HelpGuideCardIcon(
    private val guide: HelpGuideItem,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        Icon(
            helpTopicIcon(guide.topic),
            contentDescription = null,
            tint = jade,
            modifier = Modifier
                .padding(10.dp)
                .size(22.dp),
        )
    }
}
