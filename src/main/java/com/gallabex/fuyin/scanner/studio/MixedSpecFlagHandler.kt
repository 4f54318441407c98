package com.gallabex.fuyin.scanner.studio

internal class MixedSpecFlagHandler(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) { 
        // Only 1 means landscape; 0 and every other value mean portrait.
        viewModel.update { state -> state.copy(mixedSpec = state.mixedSpec.copy(landscape = value == 1)) }
    }
}
