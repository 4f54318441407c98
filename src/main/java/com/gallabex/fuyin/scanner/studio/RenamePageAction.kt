/*
 * Packages a page rename as a no-argument function that the model can commit; it returns the
 * updated page.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

internal class RenamePageAction(
    private val model: MaterialToolsViewModel,
    private val s: MaterialToolsState,
    private val id: String,
    private val label: String
) : () -> ProjectPage {
    override fun invoke(): ProjectPage {
        return model.repository.updatePageLabel(s.projectId, id, label.trim())
    }
}
