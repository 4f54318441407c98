package com.gallabex.fuyin.scanner.studio

internal class MixedSpecCountHandler(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) { 
        // The value is a zero-based picker index, so index 0 stores a count of 1 and index 2
        // stores 3.
        viewModel.update { state -> state.copy(mixedSpec = state.mixedSpec.copy(count = value + 1)) }
    }
}
