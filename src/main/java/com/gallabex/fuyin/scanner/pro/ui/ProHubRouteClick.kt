/*
 * Binds a fixed route into a no-argument handler that passes it to onOpen.
 */
package com.gallabex.fuyin.scanner.pro.ui

private class ProHubRouteClick(
    private val onOpen: (ProRoute) -> Unit,
    private val route: ProRoute,
) : () -> Unit {
    override fun invoke() {
        onOpen(route)
    }
}
