/*
 * Deferred call that saves the page-review order to the repository, passing page ids in the list's
 * order, each labelled with its group number and side title.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal class SavePairingProject(private val model: MaterialToolsViewModel, private val state: MaterialToolsState, private val sorted: List<PageReview>) : () -> MaterialProject {
    override fun invoke(): MaterialProject = model.repository.applyPageReview(state.projectId, sorted.map(PageReview::pageId), sorted.associate { it.pageId to "第 ${it.group} 组 · ${it.side.title}" })
}
