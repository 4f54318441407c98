/*
 * Builds a project's opening tool state. It loads the project and its source pages, fills a fresh
 * state, and returns whatever the model's draft reader makes of that state.
 */
package com.gallabex.fuyin.scanner.studio

internal class LoadedStateBuilder(
    private val model: MaterialToolsViewModel,
    private val projectId: String,
    private val tool: MaterialTool
) {
    fun build(): MaterialToolsState {
        val project = model.repository.requireProject(projectId)
        val pages = model.sourcePages(project)
        return model.readDraft(
            MaterialToolsState(
                projectId = projectId,
                projectTitle = project.title,
                tool = tool,
                pages = pages,
                selectedPageId = pages.firstOrNull()?.id,
                recipients = project.recipient,
                purpose = project.purpose.ifBlank { "资料办理" },
                watermark = project.effectiveWatermarkText,
                records = project.exports.filter { it.purpose.isNotBlank() }
            )
        )
    }
}
