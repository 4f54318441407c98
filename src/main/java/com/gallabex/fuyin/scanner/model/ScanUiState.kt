/*
 * Holds one immutable snapshot of the scanner screens: navigation (current screen, workspace tab,
 * back stack, return screen), the captured images (front and back, a page list with a selected
 * index, and an active draft), export and watermark settings, busy flags, and the results of the
 * last export. Being a data class, it is changed by making an altered copy with copy().
 */
package com.gallabex.fuyin.scanner.model

import com.gallabex.fuyin.scanner.studio.MaterialTool

/**
 * Every field has a default, so ScanUiState() is a fresh start: the home screen, double-sided ID
 * mode, the front side active, and no captures or export result. The page list starts empty while
 * selectedPageIndex is 0, so the index points at a real page only after pages has entries.
 */
data class ScanUiState(
    val screen: ScanScreen = ScanScreen.HOME,
    val workspaceTab: WorkspaceTab = WorkspaceTab.HOME,
    val mode: ScanMode = ScanMode.ID_CARD_DOUBLE,
    val activeSide: DocumentSide = DocumentSide.FRONT,
    val front: CaptureAsset? = null,
    val back: CaptureAsset? = null,
    val pages: List<CaptureAsset> = emptyList(),
    val selectedPageIndex: Int = 0,
    val editingExistingPage: Boolean = false,
    val activeDraft: CaptureAsset? = null,
    val activeProjectId: String? = null,
    val projectTitle: String = "",
    val colorMode: ColorMode = ColorMode.ORIGINAL,
    val layoutDirection: LayoutDirection = LayoutDirection.VERTICAL,
    val watermarkText: String = "仅用于资料办理 · 他用无效",
    val watermarkOpacity: Float = 0.18f,
    val repeatWatermark: Boolean = true,
    val recipient: String = "",
    val purpose: String = "资料办理",
    val outputFileName: String = "",
    val paperSize: PaperSize = PaperSize.A4,
    val exportQuality: ExportQuality = ExportQuality.HIGH,
    val analyzing: Boolean = false,
    val importing: Boolean = false,
    val exporting: Boolean = false,
    val workspaceLoading: Boolean = false,
    val workspaceError: String? = null,
    val message: String? = null,
    val legalTitle: String = "",
    val legalAsset: String = "",
    val legalRemoteUrl: String? = null,
    val exportedPath: String? = null,
    val exportedFormat: ExportFormat? = null,
    val exportedSavedUri: String? = null,
    val returnScreen: ScanScreen = ScanScreen.HOME,
    val backStack: List<ScanScreen> = emptyList(),
    val materialTool: MaterialTool = MaterialTool.MIXED_COPY,
    val materialToolProjectId: String? = null,
)
