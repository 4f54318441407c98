/*
 * Builds a click handler that hides the split prompt, then splits the page.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal fun ConfirmSplit(viewModel: MaterialToolsViewModel, splitConfirm: MutableState<Boolean>): () -> Unit = { splitConfirm.value = false; viewModel.splitPage() }
