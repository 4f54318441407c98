package com.gallabex.fuyin.scanner.studio

internal class MixedSpecFlagHandler(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) { 
        // Only 1 enables; 0 and every other value disable.
        viewModel.update { state -> state.copy(mixedSpec = state.mixedSpec.copy(enabled = value == 1)) }
    }
}
