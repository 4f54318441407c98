/*
 * Lists a guide's steps below a divider, one row per step with a numbered jade circle and the step
 * text beside it. It runs as the content of the card's AnimatedVisibility, so it appears only
 * while that guide is expanded.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.jade

@Immutable
internal class HelpGuideCardSteps(
    private val guide: HelpGuideItem,
) : (@Composable (AnimatedVisibilityScope) -> Unit) {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Column {
            Divider(color = divider)
            // Rows get 7 dp above and below, which leaves 14 dp between neighbours. The first row
            // instead gets 14 dp on top, and the last gets 16 dp at the bottom. A single step gets
            // both, 14 above and 16 below, and an empty step list shows only the divider.
            guide.steps.forEachIndexed { index, step ->
                Row(
                    modifier = Modifier.padding(
                        start = 16.dp,
                        top = if (index == 0) 14.dp else 7.dp,
                        end = 16.dp,
                        bottom = if (index == guide.steps.lastIndex) 16.dp else 7.dp,
                    ),
                    verticalAlignment = Alignment.Top,
                ) {
                    Surface(
                        shape = CircleShape,
                        color = jade,
                    ) {
                        // The zero-based index goes in as it is, and the number class adds one
                        // itself.
                        HelpGuideCardStepNumber(index)()
                    }
                    Text(
                        step,
                        modifier = Modifier.padding(start = 10.dp),
                        color = ink,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
