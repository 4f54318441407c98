/*
 * Computes screen navigation as pure functions over an immutable back stack. enter gives the stack
 * to use after moving, and back gives the screen to show plus the trimmed stack.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ScanScreen

object ScannerNavigationPolicy {
    fun enter(
        current: ScanScreen,
        destination: ScanScreen,
        backStack: List<ScanScreen>,
    ): List<ScanScreen> = if (current == destination) backStack else backStack + current

    fun back(
        current: ScanScreen,
        backStack: List<ScanScreen>,
        legacyReturnScreen: ScanScreen = ScanScreen.HOME,
    ): BackDestination {
        // The project and template lists always go straight home and clear the history.
        if (current == ScanScreen.PROJECTS || current == ScanScreen.TEMPLATES) {
            return BackDestination(screen = ScanScreen.HOME, backStack = emptyList())
        }

        val validStack = if (backStack.isEmpty()) {
            emptyList()
        } else {
            // Trailing copies of the current screen are dropped. For example, [HOME, A, B, B] on B
            // keeps [HOME, A], shows A and leaves [HOME]; if every entry equals current, the stack
            // becomes empty.
            val latestOtherScreen = backStack.indexOfLast { it != current }
            backStack.take(latestOtherScreen + 1)
        }
        // When the stack is empty, a legacy return screen that equals the current screen would
        // loop, so HOME is used instead.
        val fallbackScreen = legacyReturnScreen.takeIf { it != current } ?: ScanScreen.HOME
        val destinationScreen = validStack.lastOrNull() ?: fallbackScreen
        return BackDestination(
            screen = destinationScreen,
            backStack = validStack.dropLast(1),
        )
    }
}
