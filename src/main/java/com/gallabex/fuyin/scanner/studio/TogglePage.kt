/*
 * Reducer that flips a page's membership in the excluded set: ids already present are removed, and
 * absent ones are added.
 */
package com.gallabex.fuyin.scanner.studio

internal class TogglePage(private val id: String) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState) = s.copy(excluded = if (id in s.excluded) s.excluded - id else s.excluded + id)
}
