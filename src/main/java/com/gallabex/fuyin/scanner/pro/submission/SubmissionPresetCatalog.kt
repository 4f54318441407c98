/*
 * Holds the fixed set of built-in presets, looks them up by id and turns one into an editable
 * custom copy. Each built-in combines its own page, side, pixel, size and naming limits with the
 * shared defaults from defaultRequirements. editableCopyOf finds the preset, settles the title,
 * then hands off to SubmissionPreset.asEditableCopy. The list is built once, when the object is
 * first accessed, and is read-only.
 */
package com.gallabex.fuyin.scanner.pro.submission

object SubmissionPresetCatalog {

    /**
     * This is 1,048,576, typed as Long so the MiB-to-bytes multiplication runs in Long arithmetic.
     */
    private const val MEBIBYTE = 1024L * 1024L

    /**
     * Five presets, all with builtIn = true and the default revision 1. Their init checks run when
     * the object initializes, so an invalid entry fails on first access to the catalog.
     */
    val builtIns: List<SubmissionPreset> = listOf(
        SubmissionPreset(
            id = "builtin_onboarding",
            scenario = SubmissionScenario.ONBOARDING,
            title = "入职材料",
            description = submissionAdvice("整理身份证明、证书与其他入职页面"),
            requirements = defaultRequirements(
                pageCount = PageCountRequirement(minimum = 2, maximum = 12),
                sideRequirement = SubmissionSideRequirement.FRONT_AND_BACK,
                minimumShortEdgePx = 1000,
                minimumLongEdgePx = 1500,
                maximumFileSizeMib = 10,
                namingTemplate = "{姓名}_入职材料"
            ),
            builtIn = true
        ),
        SubmissionPreset(
            id = "builtin_registration",
            scenario = SubmissionScenario.REGISTRATION,
            title = "报名材料",
            description = submissionAdvice("整理考试、活动或课程报名所需页面"),
            requirements = defaultRequirements(
                pageCount = PageCountRequirement(minimum = 1, maximum = 8),
                sideRequirement = SubmissionSideRequirement.ANY,
                minimumShortEdgePx = 1000,
                minimumLongEdgePx = 1400,
                maximumFileSizeMib = 5,
                namingTemplate = "{姓名}_报名材料"
            ),
            builtIn = true
        ),
        SubmissionPreset(
            id = "builtin_renting",
            scenario = SubmissionScenario.RENTING,
            title = "租房材料",
            description = submissionAdvice("整理租房身份证明、合同与补充页面"),
            requirements = defaultRequirements(
                pageCount = PageCountRequirement(minimum = 2, maximum = 16),
                sideRequirement = SubmissionSideRequirement.FRONT_AND_BACK,
                minimumShortEdgePx = 1000,
                minimumLongEdgePx = 1500,
                maximumFileSizeMib = 10,
                namingTemplate = "{租客姓名}_租房材料"
            ),
            builtIn = true
        ),
        SubmissionPreset(
            id = "builtin_bank_loan",
            scenario = SubmissionScenario.BANK_LOAN,
            title = "银行贷款材料",
            description = submissionAdvice("整理身份、收入、流水与其他贷款证明页面"),
            requirements = defaultRequirements(
                pageCount = PageCountRequirement(minimum = 2, maximum = 40),
                sideRequirement = SubmissionSideRequirement.FRONT_AND_BACK,
                minimumShortEdgePx = 1200,
                minimumLongEdgePx = 1600,
                maximumFileSizeMib = 20,
                namingTemplate = "{借款人姓名}_贷款材料"
            ),
            builtIn = true
        ),
        SubmissionPreset(
            id = "builtin_visa",
            scenario = SubmissionScenario.VISA,
            title = "签证材料",
            description = submissionAdvice("整理护照、申请表与其他签证证明页面"),
            requirements = defaultRequirements(
                pageCount = PageCountRequirement(minimum = 1, maximum = 30),
                sideRequirement = SubmissionSideRequirement.ANY,
                minimumShortEdgePx = 1200,
                minimumLongEdgePx = 1600,
                maximumFileSizeMib = 20,
                namingTemplate = "{申请人姓名}_签证材料"
            ),
            builtIn = true
        )
    )

    /**
     * A linear scan of builtIns only, so ids of custom copies, or any unknown id, give null.
     */
    fun find(id: String): SubmissionPreset? = builtIns.firstOrNull { it.id == id }

    fun editableCopyOf(
        presetId: String,
        newId: String,
        newTitle: String? = null
    ): SubmissionPreset? {
        // An unknown presetId returns null at once, before the title or newId is looked at.
        val preset = find(presetId) ?: return null
        // The new title is trimmed, and null, empty or whitespace-only input falls back to the
        // preset's own title. For example, "  签证 " becomes "签证", and "   " becomes "签证材料" for
        // builtin_visa.
        val title = newTitle?.trim()?.takeIf(String::isNotEmpty) ?: find(presetId)?.title.orEmpty()
        // A blank newId still reaches SubmissionPreset's init check and throws
        // IllegalArgumentException rather than returning null.
        return preset.asEditableCopy(newId = newId, newTitle = title)
    }

    /**
     * Fills in what all built-ins share: the default SubmissionQualityRequirement, PDF and PNG as
     * the only formats, a DpiRequirement built from 200 and 600, and the size limit in bytes. For
     * example, maximumFileSizeMib 10 gives 10 × 1,048,576 = 10,485,760 bytes.
     */
    private fun defaultRequirements(
        pageCount: PageCountRequirement,
        sideRequirement: SubmissionSideRequirement,
        minimumShortEdgePx: Int,
        minimumLongEdgePx: Int,
        maximumFileSizeMib: Int,
        namingTemplate: String
    ): SubmissionRequirements = SubmissionRequirements(
        pageCount = pageCount,
        sideRequirement = sideRequirement,
        quality = SubmissionQualityRequirement(),
        allowedFormats = setOf(SubmissionFormat.PDF, SubmissionFormat.PNG),
        pixels = PixelRequirement(
            minimumShortEdgePx = minimumShortEdgePx,
            minimumLongEdgePx = minimumLongEdgePx
        ),
        dpi = DpiRequirement(200, 600),
        maximumFileSizeBytes = maximumFileSizeMib * MEBIBYTE,
        naming = SubmissionNamingRule(template = namingTemplate)
    )
}
