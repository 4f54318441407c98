package com.gallabex.fuyin.scanner.studio

private class LoadedStateBuilder(
    private val model: MaterialToolsViewModel,
    private val projectId: String,
    private val tool: MaterialTool
) {
    /**
     * Crop starts on the first page, or null when there are none. A blank purpose falls back to a
     * default label. History keeps only exports that have a purpose.
     */
    fun build(): MaterialToolsState {
        val project = model.repository.requireProject(projectId)
        val pages = model.sourcePages(project)
        return model.readDraft(
            MaterialToolsState(
                projectId = projectId,
                projectTitle = project.title,
                tool = tool,
                pages = pages,
                cropPageId = pages.firstOrNull()?.id,
                recipient = project.recipient,
                purpose = project.purpose.ifBlank { "资料办理" },
                watermarkText = project.effectiveWatermarkText,
                history = project.exports.filter { it.purpose.isNotBlank() }
            )
        )
    }
}
