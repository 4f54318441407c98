/*
 * Runs the block at once and returns its result, ignoring the scope.
 */
package com.gallabex.fuyin.scanner.studio

import kotlinx.coroutines.CoroutineScope

private fun <T> CoroutineScope.commitBlock(block: () -> T): T = block()
