/*
 * Saves the snapshot's page order by passing its page ids, in list order, to the repository, and
 * returns the updated project.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal class SaveOrderAction(
    private val model: MaterialToolsViewModel,
    private val s: MaterialToolsState
) : () -> MaterialProject {
    override fun invoke(): MaterialProject {
        return model.repository.reorderPages(
            s.projectId,
            s.pages.map { it.id }
        )
    }
}
