/*
 * Supplies a callback that sets the shared route state back to the hub route.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState

private class SetHub4(
    private val routeState: MutableState<ProRoute>,
) : () -> Unit {
    override fun invoke() {
        routeState.value = ProRoute.HUB
    }
}
