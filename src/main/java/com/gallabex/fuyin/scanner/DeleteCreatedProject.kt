/*
 * Deletes the recorded project, returning null when none was recorded, or else the caught result
 * of the repository delete.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

import kotlin.jvm.internal.Ref

internal suspend inline fun ScannerViewModel.deleteCreatedProject(
    createdProject: Ref.ObjectRef<MaterialProject?>,
): Result<Boolean>? = createdProject.element?.let { project ->
    runCatching { workspaceRepository.delete(project.id) }
}
