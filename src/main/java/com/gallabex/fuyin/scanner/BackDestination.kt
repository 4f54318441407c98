/*
 * Pairs the screen to show after going back with the history that remains.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ScanScreen

data class BackDestination(
    val screen: ScanScreen,
    val backStack: List<ScanScreen>,
)
