/*
 * Builds the help center's list of troubleshooting guides as lazy-list content: a section heading,
 * then one card per guide that a tap expands or collapses to show its numbered steps. Which guides
 * are open lives in a caller-owned MutableState holding a set of guide ids. Each card finds its
 * own state by checking that set, and a tap replaces the set. The card hands its icon,
 * accessibility description and step list to the small HelpGuideCard* function classes, each built
 * with the guide and invoked in place.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.surface

/**
 * Implements the LazyListScope content function type, so an instance can be passed where a lazy
 * list expects its content lambda.
 */
@Immutable
internal class HelpCenterScreenLazyContent(
    private val guides: List<HelpGuideItem>,
    private val expandedIds: MutableState<Set<String>>,
    private val onGuideOpened: (String) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Emits one unkeyed heading item and then the keyed guide items, so the heading always comes
     * first and still shows when guides is empty.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            Text(
                "误区自查",
                modifier = Modifier.padding(top = 4.dp),
                color = ink,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Items are keyed by guide id, so ids must be unique: the lazy list rejects duplicate
        // keys, and the expanded set could not tell two such guides apart anyway.
        scope.items(
            items = guides,
            key = { it.id },
        ) { guide ->
            val expanded = expandedIds.value.contains(guide.id)
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = surface),
                border = BorderStroke(1.dp, divider),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.fillMaxWidth()) {
                    // Merging descendants makes the whole row a single accessibility node
                    // described by the title plus its expanded state, which is why the chevron
                    // icon below has no description of its own.
                    Row(
                        modifier = Modifier
                            .semantics(
                                mergeDescendants = true,
                                properties = HelpGuideCardContentDescription(guide, expanded),
                            )
                            .clickable {
                                // Called on every tap, the one that collapses a guide as well as
                                // the one that expands it, and before the set changes.
                                onGuideOpened(guide.id)
                                // Toggle this guide's id in the expanded set
                                expandedIds.value = if (guide.id in expandedIds.value) {
                                    // Minus and plus build new sets instead of changing the old
                                    // one, so the assignment is a real state change and the cards
                                    // that read expandedIds recompose. For example, {a} with a tap
                                    // on b becomes {a, b}, and a second tap on b gives {a} again.
                                    expandedIds.value - guide.id
                                } else {
                                    expandedIds.value + guide.id
                                }
                            }
                            .padding(16.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The icon class is built with the guide and invoked at once inside the
                        // circle; the circle's size comes from that icon's own padding and size.
                        Surface(
                            shape = CircleShape,
                            color = Color(0xFFE4F2EC),
                            content = { HelpGuideCardIcon(guide)() },
                        )
                        // Weight 1 gives the text column all the width left between the icon
                        // circle and the chevron, so long titles wrap instead of pushing the
                        // chevron out.
                        Column(Modifier.weight(1f)) {
                            Text(
                                guide.title,
                                color = ink,
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                guide.summary,
                                modifier = Modifier.padding(top = 5.dp),
                                color = ink.copy(alpha = 0.68f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    topicLabel(guide.topic),
                                    color = ink.copy(alpha = 0.54f),
                                    style = MaterialTheme.typography.labelSmall,
                                )
                                Spacer(Modifier.width(8.dp))
                                // This label, the chevron and the step list all follow the same
                                // expanded flag, so they always change together.
                                Text(
                                    if (expanded) "收起步骤" else "展开步骤",
                                    color = jade,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                        Icon(
                            if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                            contentDescription = null,
                            tint = ink.copy(alpha = 0.54f),
                        )
                    }
                    // The steps are composed only while visible or animating: they fade and grow
                    // in on expand and fade and shrink out on collapse, and this animation scope
                    // is passed on to the steps class.
                    AnimatedVisibility(
                        visible = expanded,
                        enter = fadeIn() + expandVertically(),
                        exit = fadeOut() + shrinkVertically(),
                        content = { HelpGuideCardSteps(guide)(this) },
                    )
                }
            }
        }
    }
}
