/*
 * Supplies a route callback that passes each chosen route and the shared route state to
 * ProToolsScreenOpenRoute.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState

private class OpenRoute2(
    private val routeState: MutableState<ProRoute>,
) : (ProRoute) -> Unit {
    override fun invoke(route: ProRoute) = ProToolsScreenOpenRoute(routeState, route)
}
