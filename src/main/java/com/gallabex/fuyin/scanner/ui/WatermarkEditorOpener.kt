/*
 * Opens the watermark editor for one project. It records which project is being edited, builds a
 * new draft from the project's title, watermark text and stored material settings, and then shows
 * the editor.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.ui.WatermarkTemplateDraft
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectDetail
import com.gallabex.fuyin.scanner.workspace.ui.watermarkDraftOf

internal class WatermarkEditorOpener(
    private val project: WorkspaceProjectDetail,
    private val workspaceViewModel: WorkspaceViewModel,
    private val editingProjectWatermarkId: MutableState<String?>,
    private val watermarkDraft: MutableState<WatermarkTemplateDraft>,
    private val showWatermarkEditor: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingProjectWatermarkId.value = project.id
        // The lookup can return null. In that case repeat falls back to true and opacity to 0.18.
        val material = workspaceViewModel.project(project.id)
        watermarkDraft.value = watermarkDraftOf(
            id = null,
            name = "${project.title}水印",
            text = project.watermarkText.ifBlank { "仅用于资料办理" },
            repeat = material?.repeatWatermark ?: true,
            opacity = material?.watermarkOpacity ?: 0.18f
        )
        // The editor is shown only after the id and draft are set, so it opens with the new
        // values.
        showWatermarkEditor.value = true
    }
}
