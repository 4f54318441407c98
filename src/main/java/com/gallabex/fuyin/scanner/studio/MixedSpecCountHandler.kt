package com.gallabex.fuyin.scanner.studio

internal class MixedSpecCountHandler(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) { 
        // The value is a zero-based picker index, so index 0 stores one column and index 1
        // stores two.
        viewModel.update { state -> state.copy(mixedSpec = state.mixedSpec.copy(columns = value + 1)) }
    }
}
