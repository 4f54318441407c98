/*
 * Builds a rename handler that keeps only the first 60 characters typed.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal fun RenameTextLimiter(renameText: MutableState<String>): (String) -> Unit = { renameText.value = it.take(60) }
