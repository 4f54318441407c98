package com.gallabex.fuyin.scanner.studio

/**
 * Valid indices are 0 to 3; any other index makes the list lookup throw IndexOutOfBoundsException.
 */
internal class SizeLimitIndexUpdate(private val index: Int) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(it: MaterialToolsState): MaterialToolsState {
        val index = this@SizeLimitIndexUpdate.index
        // The first preset is in KB, the others in MB.
        return it.copy(limitText = listOf("500", "1", "2", "5")[index], limitInMb = index != 0)
    }
}
