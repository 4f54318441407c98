/*
 * Reducer that changes the active tool and clears results, preview URL and draft id.
 */
package com.gallabex.fuyin.scanner.studio

private class SwitchTool(private val tool: MaterialTool) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState) = s.copy(tool = tool, results = emptyList(), previewUrl = null, draftId = null)
}
