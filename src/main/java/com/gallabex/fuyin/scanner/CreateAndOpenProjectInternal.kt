/*
 * Creates a material project on the IO dispatcher and, if the token is still current, replaces the
 * state with a fresh scan state for that project. A project created for a stale token is deleted
 * in the background. On cancellation, the project already recorded is deleted without cancellation
 * before the exception is rethrown. Other failures restore the previous state with an error only
 * while the token is current.
 */
package com.gallabex.fuyin.scanner

import androidx.lifecycle.viewModelScope

import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun ScannerViewModel.createAndOpenProjectInternal(
    createProject: () -> MaterialProject,
    token: Long,
    previous: ScanUiState,
) {
    // Holds the project as soon as it exists, so cancellation cleanup can reach it even though
    // withContext never returned it.
    val createdProject = Ref.ObjectRef<MaterialProject?>()
    val creation = runCatching {
        withContext(Dispatchers.IO) {
            storeCreatedProject(
                createProject = createProject,
                createdProject = createdProject,
            )
        }
    }
    creation.onSuccess { project ->
        if (isCurrent(token)) {
            replaceProjectState(project.toFreshScanState())
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                deleteProjectQuietly(project)
            }
        }
    }
    creation.onFailure { throwable ->
        when {
            throwable is CancellationException -> {
                withContext(NonCancellable + Dispatchers.IO) {
                    deleteCreatedProject(createdProject = createdProject)
                }
                throw throwable
            }
            isCurrent(token) -> _state.value = previous.copy(
                workspaceLoading = false,
                workspaceError = throwable.localizedMessage ?: "无法创建材料项目",
                message = throwable.localizedMessage ?: "无法创建材料项目，请稍后重试",
            )
        }
    }
}
