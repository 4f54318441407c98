/*
 * Callback that asks onMove to move the item at index to index + 1.
 */
package com.gallabex.fuyin.scanner.studio

internal class MoveDownAction(
    private val onMove: (Int, Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
            onMove(index, index + 1)
        }
}
