/*
 * Builds a handler that hides the split prompt without splitting anything.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal fun DismissSplitConfirm(splitConfirm: MutableState<Boolean>): () -> Unit = { splitConfirm.value = false }
