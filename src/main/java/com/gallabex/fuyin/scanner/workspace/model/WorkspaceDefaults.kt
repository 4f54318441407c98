/*
 * Supplies the fixed catalogue of scan templates and built-in watermark templates, and derives
 * per-kind defaults from them. The page-label and status lookups go through scanTemplate, which
 * returns the first entry in scanTemplates with the given kind. Watermark templates are built anew
 * on each call, so the caller chooses the timestamp they carry.
 */
package com.gallabex.fuyin.scanner.workspace.model

object WorkspaceDefaults {
    /**
     * These IDs are used both by watermarkTemplates and by the scan templates'
     * recommendedWatermarkTemplateId; in this list, no scan template recommends WATERMARK_JOB_ID.
     */
    const val WATERMARK_GENERAL_ID = "builtin_general"
    const val WATERMARK_RECIPIENT_ID = "builtin_recipient"
    const val WATERMARK_JOB_ID = "builtin_job"
    const val WATERMARK_FINANCE_ID = "builtin_finance"

    /**
     * Each kind listed here appears once, so scanTemplate(kind) finds exactly one match; any kind
     * with no entry makes the lookups below throw. IMAGES_TO_PDF pairs an empty default text with
     * no recommended template.
     */
    val scanTemplates: List<ScanTemplate> = listOf(
        ScanTemplate(
            id = "scan_id_card",
            name = "身份证双面复印",
            description = "依次采集人像面和国徽面，按真实尺寸排版到一张纸上。",
            kind = MaterialKind.ID_CARD_COPY,
            pageLabels = listOf("人像面", "国徽面"),
            minimumPageCount = 2,
            allowAdditionalPages = false,
            defaultWatermarkText = "仅用于资料办理 · 他用无效",
            recommendedWatermarkTemplateId = WATERMARK_GENERAL_ID,
        ),
        ScanTemplate(
            id = "scan_single_document",
            name = "单页材料扫描",
            description = "适合证明、回执、合同单页，完成校正后直接导出。",
            kind = MaterialKind.SINGLE_DOCUMENT,
            pageLabels = listOf("材料页"),
            minimumPageCount = 1,
            allowAdditionalPages = false,
            defaultWatermarkText = "仅用于资料办理 · 他用无效",
            recommendedWatermarkTemplateId = WATERMARK_GENERAL_ID,
        ),
        ScanTemplate(
            id = "scan_multi_page",
            name = "多页资料归档",
            description = "连续采集合同、票据或申报材料，可排序并合并成 PDF。",
            kind = MaterialKind.MULTI_PAGE,
            pageLabels = listOf("第 1 页"),
            minimumPageCount = 1,
            allowAdditionalPages = true,
            defaultWatermarkText = "仅用于资料提交 · 他用无效",
            recommendedWatermarkTemplateId = WATERMARK_RECIPIENT_ID,
        ),
        ScanTemplate(
            id = "scan_images_pdf",
            name = "图片整理为 PDF",
            description = "从相册导入多张材料图片，统一排序、命名和导出。",
            kind = MaterialKind.IMAGES_TO_PDF,
            pageLabels = listOf("图片 1"),
            minimumPageCount = 1,
            allowAdditionalPages = true,
            defaultWatermarkText = "",
            recommendedWatermarkTemplateId = null,
        ),
        ScanTemplate(
            id = "scan_bank_card",
            name = "银行卡复印",
            description = "采集银行卡正反面并使用适合金融资料的醒目用途水印。",
            kind = MaterialKind.BANK_CARD_COPY,
            pageLabels = listOf("正面", "背面"),
            minimumPageCount = 2,
            allowAdditionalPages = false,
            defaultWatermarkText = "仅用于账户核验 · 他用无效",
            recommendedWatermarkTemplateId = WATERMARK_FINANCE_ID,
        ),
        ScanTemplate(
            id = "scan_household_booklet",
            name = "户口簿与多页证照",
            description = "依次拍摄首页、本人页和补充页；跨页照片可拆开整理。",
            kind = MaterialKind.HOUSEHOLD_BOOKLET,
            pageLabels = listOf("首页", "本人页", "补充页"),
            minimumPageCount = 1,
            allowAdditionalPages = true,
            defaultWatermarkText = "仅用于资料办理 · 他用无效",
            recommendedWatermarkTemplateId = WATERMARK_GENERAL_ID,
        ),
        ScanTemplate(
            id = "scan_passport",
            name = "护照资料页复印",
            description = "采集护照个人资料页，可继续补充签证页或出入境材料。",
            kind = MaterialKind.PASSPORT_COPY,
            pageLabels = listOf("个人资料页"),
            minimumPageCount = 1,
            allowAdditionalPages = true,
            defaultWatermarkText = "仅用于身份资料核验 · 他用无效",
            recommendedWatermarkTemplateId = WATERMARK_GENERAL_ID,
        ),
    )

    /**
     * now defaults to 0, which still passes the createdAt >= 0 check. Every opacity here lies
     * inside 0..1, so construction succeeds for any non-negative now.
     */
    fun watermarkTemplates(now: Long = 0L): List<WatermarkTemplate> =
        listOf(
            WatermarkTemplate(
                id = WATERMARK_GENERAL_ID,
                name = "通用办事",
                text = "仅用于资料办理 · 他用无效",
                repeat = true,
                opacity = 0.18f,
                isBuiltIn = true,
                createdAt = now,
                updatedAt = now,
            ),
            WatermarkTemplate(
                id = WATERMARK_RECIPIENT_ID,
                name = "指定接收方",
                text = "仅供指定接收方审核使用 · 他用无效",
                repeat = true,
                opacity = 0.18f,
                isBuiltIn = true,
                createdAt = now,
                updatedAt = now,
            ),
            WatermarkTemplate(
                id = WATERMARK_JOB_ID,
                name = "求职材料",
                text = "仅用于求职资料审核 · 他用无效",
                repeat = true,
                opacity = 0.16f,
                isBuiltIn = true,
                createdAt = now,
                updatedAt = now,
            ),
            WatermarkTemplate(
                id = WATERMARK_FINANCE_ID,
                name = "金融业务",
                text = "仅用于本次金融业务核验 · 他用无效",
                repeat = true,
                opacity = 0.20f,
                isBuiltIn = true,
                createdAt = now,
                updatedAt = now,
            ),
        )

    /**
     * first throws NoSuchElementException when no template in the list has this kind.
     */
    fun scanTemplate(kind: MaterialKind): ScanTemplate =
        scanTemplates.first { it.kind == kind }

    /**
     * The title comes straight from the kind's displayName and does not consult the template.
     */
    fun defaultProjectTitle(kind: MaterialKind): String = kind.displayName

    /**
     * The template's own label is used when pageIndex falls inside pageLabels, otherwise a
     * one-based fallback. For ID_CARD_COPY, index 1 gives "国徽面" and index 2 gives "第 3 页"; for
     * IMAGES_TO_PDF, index 3 gives "图片 4".
     */
    fun defaultPageLabel(kind: MaterialKind, pageIndex: Int): String =
        scanTemplate(kind).pageLabels.getOrNull(pageIndex)
            ?: when (kind) {
                MaterialKind.IMAGES_TO_PDF -> "图片 ${pageIndex + 1}"
                else -> "第 ${pageIndex + 1} 页"
            }

    /**
     * Branch order matters: any export wins over page count, so an exported project reports
     * EXPORTED even below the minimum. For BANK_CARD_COPY with no exports, one page gives DRAFT
     * and two pages give READY.
     */
    fun statusFor(kind: MaterialKind, pageCount: Int, hasExports: Boolean = false): ProjectStatus =
        when {
            hasExports -> ProjectStatus.EXPORTED
            // Reaching the template minimum is enough for READY; allowAdditionalPages is not
            // consulted here.
            pageCount >= scanTemplate(kind).minimumPageCount -> ProjectStatus.READY
            else -> ProjectStatus.DRAFT
        }
}
