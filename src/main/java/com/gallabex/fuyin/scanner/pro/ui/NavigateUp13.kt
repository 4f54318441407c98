/*
 * Supplies a no-argument callback that calls ProToolsScreenNavigateUp with onBack and the shared
 * route state.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState

private class NavigateUp13(
    private val onBack: () -> Unit,
    private val routeState: MutableState<ProRoute>,
) : () -> Unit {
    override fun invoke() = ProToolsScreenNavigateUp(onBack, routeState)
}
