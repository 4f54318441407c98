/*
 * Validates the new label, commits the rename, reloads pages from the stored project, and flags
 * the sources as changed.
 */
package com.gallabex.fuyin.scanner.studio

internal class RenamePageBlock(
    private val model: MaterialToolsViewModel,
    private val label: String,
    private val id: String
) {
    suspend fun execute(s: MaterialToolsState) {
        // Length is counted after trimming, so a label of only spaces fails.
        require(label.trim().length in 1..60) { "页面名称请填写 1–60 个字" }
        model.commit(RenamePageAction(model, s, id, label))
        model.refreshPages(model.repository.requireProject(s.projectId))
        model.mutable.value = model.mutable.value.copy(sourcesChanged = true)
    }
}
