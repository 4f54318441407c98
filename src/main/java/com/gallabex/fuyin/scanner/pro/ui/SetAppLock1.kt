/*
 * Supplies a callback that sets the shared route state to the app-lock settings route.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState

private class SetAppLock1(
    private val routeState: MutableState<ProRoute>,
) : () -> Unit {
    override fun invoke() {
        routeState.value = ProRoute.APP_LOCK_SETTINGS
    }
}
