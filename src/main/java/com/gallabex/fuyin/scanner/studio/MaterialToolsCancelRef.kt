/*
 * Wraps the view model's cancel action as a no-argument callback, forwarding each call unchanged.
 */
package com.gallabex.fuyin.scanner.studio

/** 取消按钮回调引用类：调用 ViewModel.cancel()。 */
internal class MaterialToolsCancelRef(
    private val viewModel: MaterialToolsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancel()
    }
}
