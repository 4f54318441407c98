/*
 * Wraps importing the given source pages into the state's project as a no-argument function that
 * returns the project the repository gives back.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal class ImportPagesAction(
    private val model: MaterialToolsViewModel,
    private val snapshot: MaterialToolsState,
    private val sources: List<MaterialSourcePage>
) : () -> MaterialProject {
    override fun invoke(): MaterialProject {
        return model.repository.importMaterialPages(snapshot.projectId, sources)
    }
}
