/*
 * Row content showing the current size unit, MB when limitInMb is true and KB otherwise, followed
 * by a dropdown marker.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun UnitLabel(state: State<MaterialToolsState>): @Composable RowScope.() -> Unit = { Text(if (state.value.limitInMb) "MB ▾" else "KB ▾") }
