/*
 * Runs the factory and records its project in the shared reference before returning it, so cleanup
 * can find it.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

import kotlin.jvm.internal.Ref

internal inline fun storeCreatedProject(
    createProject: () -> MaterialProject,
    createdProject: Ref.ObjectRef<MaterialProject?>,
): MaterialProject = createProject().also { created ->
    createdProject.element = created
}
