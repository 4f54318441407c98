/*
 * Turns a picker index into a CopyAlignment and stores it in the mixed spec.
 */
package com.gallabex.fuyin.scanner.studio

internal class MixedSpecAlignmentHandler(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) { 
        // The index follows the declaration order of CopyAlignment.entries.
        viewModel.update { state -> 
            state.copy(mixedSpec = state.mixedSpec.copy(alignment = CopyAlignment.entries[value])) 
        }
    }
}
