/*
 * Suspend action that first shows a notice that the project is gone or being reloaded, then
 * navigates back.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import kotlinx.coroutines.CoroutineScope

internal class ProjectMissingAction(private val viewModel: ScannerViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.notify("项目已不存在或正在重新读取")
        viewModel.navigateBack()
    }
}
