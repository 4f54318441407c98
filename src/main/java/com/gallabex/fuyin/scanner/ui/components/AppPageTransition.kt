/*
 * Shows a page with a short fade and upward slide each time the destination value changes.
 * AppPageTransition can wrap the page in saveable state keyed by the destination, then passes it
 * to PageEntrance, which restarts its animation under key(destination). Flags hide the page from
 * accessibility services or skip the motion.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

@Composable
fun AppPageTransition(
    destination: Any,
    hideContentSemantics: Boolean = false,
    preserveScrollState: Boolean = false,
    animate: Boolean = true,
    content: @Composable () -> Unit
) {
    val saveableStateHolder = rememberSaveableStateHolder()
    if (preserveScrollState) {
        // Saveable state inside content is kept per destination, so going back to an earlier
        // destination restores values saved with rememberSaveable, such as scroll position.
        saveableStateHolder.SaveableStateProvider(destination) {
            PageEntrance(
                destination = destination,
                hideContentSemantics = hideContentSemantics,
                animate = animate,
                content = content
            )
        }
    } else {
        PageEntrance(
            destination = destination,
            hideContentSemantics = hideContentSemantics,
            animate = animate,
            content = content
        )
    }
}

@Composable
private fun PageEntrance(
    destination: Any,
    hideContentSemantics: Boolean,
    animate: Boolean,
    content: @Composable () -> Unit
) {
    // Keying by destination drops the old visible flag and animation, so each new destination
    // starts again at progress 0.
    key(destination) {
        var visible by remember { mutableStateOf(false) }
        val progress by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(durationMillis = 180)
        )
        // Setting visible after the first composition makes progress animate from 0 to 1 over 180
        // ms. Starting at true would skip the entrance.
        LaunchedEffect(Unit) { visible = true }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (hideContentSemantics) Modifier.clearAndSetSemantics { } else Modifier)
                .then(
                    if (animate) {
                        Modifier.graphicsLayer {
                            alpha = progress
                            // The page starts 6 dp low and rises as progress grows. At progress
                            // 0.5 it sits 3 dp low and half transparent.
                            translationY = (1f - progress) * 6.dp.toPx()
                        }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
