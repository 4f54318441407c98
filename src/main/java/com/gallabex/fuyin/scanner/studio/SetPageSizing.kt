/*
 * Reducer that sets sizing on the page with the matching id, leaving all other pages untouched.
 */
package com.gallabex.fuyin.scanner.studio

internal class SetPageSizing(private val id: String, private val sizing: CopySizing) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState) = s.copy(pages = s.pages.map { if (it.id == id) it.copy(sizing = sizing) else it })
}
