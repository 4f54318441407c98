/*
 * Click callback that applies ToggleLimitUnit through the view model, switching between KB and MB.
 */
package com.gallabex.fuyin.scanner.studio

internal class LimitUnitToggle(private val viewModel: MaterialToolsViewModel) : () -> Unit {
    override fun invoke() {
        this@LimitUnitToggle.viewModel.update(ToggleLimitUnit)
    }
}
