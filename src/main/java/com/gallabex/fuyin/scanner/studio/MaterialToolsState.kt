package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

/** Immutable UI state; the whole draft state is one copyable value. */
data class MaterialToolsState(
    val projectId: String = "",
    val projectTitle: String = "",
    val tool: MaterialTool = MaterialTool.MIXED_COPY,
    val pages: List<MaterialSourcePage> = emptyList(),
    val excluded: Set<String> = emptySet(),
    val selectedPageId: String? = null,
    val mixedSpec: MixedCopySpec = MixedCopySpec(),
    // 限额: the raw text + unit
    val limitText: String = "2",
    val limitInMb: Boolean = true,
    val format: DeliveryFormat = DeliveryFormat.PDF,
    val recipients: String = "",
    val purpose: String = "资料办理",
    val validUntil: String = "",
    val watermark: String = "",
    val useWatermark: Boolean = true,
    // 拆分 — the adjustable split position
    val splitFraction: Float = 0.5f,
    val splitHorizontal: Boolean = false,
    val suggestions: List<SensitiveSuggestion> = emptyList(),
    val ocrComplete: Boolean = false,
    val reviews: List<PageReview> = emptyList(),
    val pairingConfirmed: Boolean = false,
    val outputs: List<MaterialOutput> = emptyList(),
    val records: List<ExportRecord> = emptyList(),
    val busy: Boolean = false,
    val cancellable: Boolean = true,
    val progress: String = "",
    val error: String? = null,
    val notice: String? = null,
    /** 源已变更的标记。 */
    val sourcesChanged: Boolean = false,
) {
    /** Analysis inputs = all current pages minus explicit exclusions. */
    val selectedPages: List<MaterialSourcePage>
        get() = pages.filter { it.id !in excluded }

    /**
     * Falls back to the first page when selectedPageId is null or names a page no longer in pages,
     * so a stale id never leaves the view empty; null only when pages is empty. It looks up all
     * pages, not selectedPages, so an excluded page can still be the selected one.
     */
    val selectedPage: MaterialSourcePage? get() = pages.firstOrNull { it.id == selectedPageId } ?: pages.firstOrNull()

    /** The watermark value the ops receive: empty when the watermark option is off. */
    val appliedWatermark: String get() = if (useWatermark) watermark else ""
}
