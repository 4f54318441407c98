/*
 * Deferred call asking the repository to split one page of the state's project into the given
 * parts, returning the resulting project.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal class SplitPageProject(private val model: MaterialToolsViewModel, private val state: MaterialToolsState, private val page: MaterialSourcePage, private val parts: List<MaterialSourcePage>) : () -> MaterialProject {
    override fun invoke() = model.repository.splitMaterialPage(state.projectId, page.id, parts)
}
