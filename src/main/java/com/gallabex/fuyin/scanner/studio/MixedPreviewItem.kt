/*
 * Lazy list item rendering MixedPreview from state.value; reading it inside the lambda makes the
 * item recompose when the state changes.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun MixedPreviewItem(state: State<MaterialToolsState>): @Composable LazyItemScope.() -> Unit = { MixedPreview(state.value) }
