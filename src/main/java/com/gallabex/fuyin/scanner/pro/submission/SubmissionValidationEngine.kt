/*
 * Checks an exported scan candidate against a submission preset and returns a per-rule report with
 * one overall status. `check` builds the suggested file name first, runs eight independent rule
 * checks in a fixed order, then folds their outcomes into a status in which any failing rule
 * outranks any rule that needs review or cannot be judged yet. Every rule check returns through
 * the private `check` helper, which wraps the detail text with `submissionAdvice` and normalises
 * the affected page numbers. The suggested name is computed once and shared by the file-name check
 * and the result, so the two agree. The object keeps no mutable state between calls.
 */
package com.gallabex.fuyin.scanner.pro.submission

import com.gallabex.fuyin.scanner.pro.submission.ui.formatBytes
import com.gallabex.fuyin.scanner.pro.ui.label
import com.gallabex.fuyin.scanner.pro.ui.sanitizeBaseName

object SubmissionValidationEngine {
    fun check(
        preset: SubmissionPreset,
        candidate: SubmissionCandidate,
    ): SubmissionCheckResult {
        val rules = preset.requirements
        // Computed before the rule checks because `checkFileName` compares the actual name against
        // it, and the same value is returned in the result.
        val suggestedFileName = suggestedFileName(
            rule = rules.naming,
            format = candidate.format,
            namingValues = candidate.namingValues,
        )
        // All eight checks always run with no short-circuit, and the list order is the order the
        // caller receives them in.
        val checks = listOf(
            checkPageCount(rules.pageCount, candidate.pages),
            checkSidePresence(rules.sideRequirement, candidate.pages),
            checkQuality(rules.quality, candidate.pages),
            checkFormat(rules.allowedFormats, candidate),
            checkPixels(rules.pixels, candidate.pages),
            checkDpi(rules.dpi, candidate.pages),
            checkFileSize(rules.maximumFileSizeBytes, candidate.fileSizeBytes),
            checkFileName(rules.naming, candidate, suggestedFileName),
        )
        // Precedence example: one `DOES_NOT_MEET_RECOMMENDATION` plus two `NEEDS_REVIEW` gives
        // `NEEDS_CHANGES`. If the only non-passing check is a `NOT_AVAILABLE` file size (no export
        // yet), the result is `NEEDS_CONFIRMATION`. Even when every check passes, the best status
        // only says the candidate looks ready for confirmation.
        val status = when {
            checks.any { it.outcome == SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION } ->
                SubmissionOverallStatus.NEEDS_CHANGES
            checks.any {
                it.outcome == SubmissionCheckOutcome.NEEDS_REVIEW ||
                    it.outcome == SubmissionCheckOutcome.NOT_AVAILABLE
            } -> SubmissionOverallStatus.NEEDS_CONFIRMATION
            else -> SubmissionOverallStatus.LOOKS_READY_FOR_CONFIRMATION
        }
        return SubmissionCheckResult(
            preset.id,
            status,
            checks,
            suggestedFileName,
        )
    }

    // Returns null when a placeholder has no usable value or the filled name ends up empty.
    fun suggestedFileName(
        rule: SubmissionNamingRule,
        format: SubmissionFormat,
        namingValues: Map<String, String>,
    ): String? {
        // A placeholder missing from the map is treated as an empty string, and it fails this
        // pre-check exactly like a value that sanitises to nothing. `checkFileName` repeats the
        // same test so it can name the missing keys.
        if (rule.placeholders.any { key -> sanitizeBaseName(namingValues[key].orEmpty()).isEmpty() }) return null

        var filledName = rule.template
        // Replaces every `{key}` occurrence with the sanitised value. A listed placeholder that is
        // absent from the template changes nothing, and braces around names not listed in
        // `placeholders` stay in the text as they are.
        for (key in rule.placeholders) {
            filledName = filledName.replace("{$key}", sanitizeBaseName(namingValues[key].orEmpty()))
        }
        // The whole filled name is sanitised again and then cut to `maximumBaseNameLength` before
        // the extension is appended, so the extension never counts toward the limit. For example,
        // with a limit of 10, "ABCDEFGHIJKL" becomes "ABCDEFGHIJ" plus "." plus
        // `format.extension`.
        val baseName = sanitizeBaseName(filledName)
            .take(rule.maximumBaseNameLength)
            .trim(*charArrayOf())
        // This can happen when the limit is 0 or when sanitising removes everything from the
        // filled template.
        if (baseName.isEmpty()) return null
        return "$baseName.${format.extension}"
    }

    private fun checkPageCount(
        range: PageCountRequirement,
        pages: List<SubmissionPageInfo>,
    ): SubmissionRuleCheck {
        val count = pages.size
        val expected = rangeText(range.minimum, range.maximum, "")
        // The range is inclusive on both ends. For example, with minimum 1 and maximum 1, two
        // pages fail. If `minimum` is greater than `maximum` the range is empty, so every count
        // fails.
        return if (count in range.minimum..range.maximum) {
            check(
                rule = SubmissionRule.PAGE_COUNT,
                severity = SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                title = "页数",
                detail = "$count 页，符合预设的 $expected",
            )
        } else {
            check(
                rule = SubmissionRule.PAGE_COUNT,
                severity = SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                title = "页数",
                detail = "$count 页，预设范围为 $expected，请核对是否漏页或多页",
            )
        }
    }

    private fun checkSidePresence(
        requirement: SubmissionSideRequirement,
        pages: List<SubmissionPageInfo>,
    ): SubmissionRuleCheck {
        // `ANY` passes before the empty-pages test, so it passes even when there are no pages.
        if (requirement == SubmissionSideRequirement.ANY) {
            return check(
                rule = SubmissionRule.FRONT_AND_BACK,
                severity = SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                title = "正反面",
                detail = "该预设不限定正反面标记，提交前仍需核对材料清单",
            )
        }
        // With no pages, the side check reports `NOT_AVAILABLE` rather than a failure, because
        // nothing has been captured to judge yet.
        if (pages.isEmpty()) {
            return check(
                rule = SubmissionRule.FRONT_AND_BACK,
                severity = SubmissionCheckOutcome.NOT_AVAILABLE,
                title = "正反面",
                detail = "尚无页面，暂时无法核对正反面",
            )
        }

        // `UNSPECIFIED` pages are excluded here, so they can never satisfy a required side.
        val presentSides = pages.map { it.side }
            .filter { it != SubmissionDocumentSide.UNSPECIFIED }
            .toSet()
        val hasUnspecified = pages.any { it.side == SubmissionDocumentSide.UNSPECIFIED }
        // Missing sides are the required sides minus the labelled ones. Example: `FRONT_AND_BACK`
        // with pages labelled `FRONT` and `UNSPECIFIED` leaves `{BACK}` missing.
        val missingSides = when (requirement) {
            SubmissionSideRequirement.FRONT_ONLY ->
                setOf(SubmissionDocumentSide.FRONT).minus(presentSides)
            SubmissionSideRequirement.FRONT_AND_BACK ->
                setOf(SubmissionDocumentSide.FRONT, SubmissionDocumentSide.BACK)
                    .minus(presentSides)
            SubmissionSideRequirement.ANY -> emptySet<SubmissionDocumentSide>().minus(presentSides)
        }

        // A satisfied requirement passes even if some pages are still unlabelled. If a side is
        // missing but some page is unlabelled, the result is inconclusive and lists those pages,
        // since an unlabelled page may be the missing side. It is a failure only when every page
        // is labelled and a side is still absent.
        return when {
            missingSides.isEmpty() ->
                check(
                    SubmissionRule.FRONT_AND_BACK,
                    SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                    "正反面",
                    if (requirement == SubmissionSideRequirement.FRONT_ONLY) "已标记正面页" else "已标记正面和反面页",
                )
            hasUnspecified ->
                check(
                    SubmissionRule.FRONT_AND_BACK,
                    SubmissionCheckOutcome.NOT_AVAILABLE,
                    "正反面",
                    "有页面尚未标记正反面，暂时无法完成核对",
                    pages.filter { it.side == SubmissionDocumentSide.UNSPECIFIED }
                        .map { it.pageNumber },
                )
            else ->
                check(
                    SubmissionRule.FRONT_AND_BACK,
                    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                    "正反面",
                    "${missingSides.joinToString("") { it.shortText() }}，请核对是否漏拍",
                )
        }
    }

    private fun checkQuality(
        requirement: SubmissionQualityRequirement,
        pages: List<SubmissionPageInfo>,
    ): SubmissionRuleCheck {
        if (pages.isEmpty()) {
            return check(
                rule = SubmissionRule.QUALITY,
                severity = SubmissionCheckOutcome.NOT_AVAILABLE,
                title = "画面质量",
                detail = "尚无页面，暂时无法检查模糊、反光或裁切等问题",
            )
        }

        // Only issues in `issuesToReview` count, and any other recorded issue is ignored. Each
        // entry pairs a page number with that page's reviewed issues, and pages left with none are
        // dropped.
        val reviewedIssues = pages.mapNotNull { page ->
            val issues = page.qualityIssues.intersect(requirement.issuesToReview)
            if (issues.isEmpty()) null else page.pageNumber to issues
        }
        // Blocking issues are looked for only among reviewed issues, so an issue listed in
        // `blockingIssues` but not in `issuesToReview` never blocks.
        val blockingIssues = reviewedIssues.filter { (_, issues) ->
            issues.any { it in requirement.blockingIssues }
        }
        // A page with any recorded issue counts as examined even when `qualityChecked` is false.
        val uncheckedPages = pages.filter { !it.qualityChecked && it.qualityIssues.isEmpty() }
            .map { it.pageNumber }

        // Precedence is blocking, then review, then unchecked, then pass. Example: page 2 has a
        // blocking issue and page 5 only a reviewed one. The result fails and lists page 2 only,
        // so page 5 is not reported in this case.
        return when {
            blockingIssues.isNotEmpty() ->
                check(
                    SubmissionRule.QUALITY,
                    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                    "画面质量",
                    blockingIssues.labelsText(),
                    blockingIssues.map { it.first },
                )
            reviewedIssues.isNotEmpty() ->
                check(
                    SubmissionRule.QUALITY,
                    SubmissionCheckOutcome.NEEDS_REVIEW,
                    "画面质量",
                    "${reviewedIssues.labelsText()}，请放大页面后人工确认关键信息可读",
                    reviewedIssues.map { it.first },
                )
            uncheckedPages.isNotEmpty() ->
                check(
                    SubmissionRule.QUALITY,
                    SubmissionCheckOutcome.NOT_AVAILABLE,
                    "画面质量",
                    "仍有页面未完成质量检查",
                    uncheckedPages,
                )
            else ->
                check(
                    SubmissionRule.QUALITY,
                    SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                    "画面质量",
                    "未在本地质量检查中发现已知风险，提交前请再放大确认",
                )
        }
    }

    private fun checkFormat(
        allowedFormats: Set<SubmissionFormat>,
        candidate: SubmissionCandidate,
    ): SubmissionRuleCheck {
        // Formats are sorted by enum name so the accepted list reads the same on every run,
        // whatever the set's iteration order.
        val accepted = allowedFormats.sortedBy { it.name }.joinToString("/") { it.name }
        // Compares the text after the last dot, ignoring case, so an upper-case extension still
        // matches. A name with no dot yields an empty extension and does not match.
        val extensionMatches = candidate.fileName.substringAfterLast('.', "")
            .equals(candidate.format.extension, true)
        return when {
            // A disallowed format fails before the extension is looked at.
            candidate.format !in allowedFormats ->
                check(
                    SubmissionRule.FORMAT,
                    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                    "格式",
                    "${candidate.format.name}，预设格式为 $accepted",
                )
            // A blank file name skips the extension test here; `checkFileName` reports the empty
            // name instead.
            candidate.fileName.isNotBlank() && !extensionMatches ->
                check(
                    SubmissionRule.FORMAT,
                    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                    "格式",
                    "文件扩展名与 ${candidate.format.name} 不一致，请重新导出或命名",
                )
            else ->
                check(
                    SubmissionRule.FORMAT,
                    SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                    "格式",
                    "${candidate.format.name}$accepted",
                )
        }
    }

    private fun checkPixels(
        requirement: PixelRequirement,
        pages: List<SubmissionPageInfo>,
    ): SubmissionRuleCheck {
        if (pages.isEmpty()) {
            return check(
                SubmissionRule.PIXELS,
                SubmissionCheckOutcome.NOT_AVAILABLE,
                "像素",
                "尚无页面，暂时无法核对像素",
            )
        }
        // Pages that lack either dimension are collected here and skipped by the range test below,
        // which returns false for them.
        val unknownPages = pages.filter { it.widthPx == null || it.heightPx == null }
            .map { it.pageNumber }
        // The test does not depend on orientation: with a minimum short edge of 1000 and a minimum
        // long edge of 1500, both 1200×1800 and 1800×1200 pass. Each maximum applies only when it
        // is set.
        val nonCompliantPages = pages.filter { page ->
            val width = page.widthPx ?: return@filter false
            val height = page.heightPx ?: return@filter false
            val shortEdge = minOf(width, height)
            val longEdge = maxOf(width, height)
            val maximumShortEdge = requirement.maximumShortEdgePx
            val maximumLongEdge = requirement.maximumLongEdgePx
            shortEdge < requirement.minimumShortEdgePx ||
                longEdge < requirement.minimumLongEdgePx ||
                (maximumShortEdge != null && shortEdge > maximumShortEdge) ||
                (maximumLongEdge != null && longEdge > maximumLongEdge)
        }.map { it.pageNumber }
        val target = pixelRequirementText(requirement)
        // Out-of-range pages outrank pages with unknown size, so a known failure is reported even
        // when other pages lack data.
        return when {
            nonCompliantPages.isNotEmpty() ->
                check(
                    SubmissionRule.PIXELS,
                    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                    "像素",
                    "有页面不在预设像素范围 $target",
                    nonCompliantPages,
                )
            unknownPages.isNotEmpty() ->
                check(
                    SubmissionRule.PIXELS,
                    SubmissionCheckOutcome.NOT_AVAILABLE,
                    "像素",
                    "有页面缺少像素信息，预设范围为 $target",
                    unknownPages,
                )
            else ->
                check(
                    SubmissionRule.PIXELS,
                    SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                    "像素",
                    "所有页面均在预设像素范围 $target",
                )
        }
    }

    private fun checkDpi(
        range: DpiRequirement,
        pages: List<SubmissionPageInfo>,
    ): SubmissionRuleCheck {
        if (pages.isEmpty()) {
            return check(
                SubmissionRule.DPI,
                SubmissionCheckOutcome.NOT_AVAILABLE,
                "DPI",
                "尚无页面，暂时无法核对 DPI",
            )
        }
        val missingPages = pages.filter { it.dpi == null }.map { it.pageNumber }
        // The DPI range is inclusive, and a page with no DPI is never counted as out of range;
        // such pages are reported through `missingPages` instead.
        val nonCompliantPages = pages.filter { page ->
            val dpi = page.dpi
            dpi != null && dpi !in range.minimum..range.maximum
        }.map { it.pageNumber }
        val target = rangeText(range.minimum, range.maximum, " DPI")

        return when {
            nonCompliantPages.isNotEmpty() ->
                check(
                    SubmissionRule.DPI,
                    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                    "DPI",
                    "有页面不在预设范围 $target",
                    nonCompliantPages,
                )
            missingPages.isNotEmpty() ->
                check(
                    SubmissionRule.DPI,
                    SubmissionCheckOutcome.NOT_AVAILABLE,
                    "DPI",
                    "有页面缺少 DPI 信息，预设范围为 $target",
                    missingPages,
                )
            else ->
                check(
                    SubmissionRule.DPI,
                    SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                    "DPI",
                    "所有页面均在预设范围 $target",
                )
        }
    }

    private fun checkFileSize(
        maximumBytes: Long,
        fileSizeBytes: Long?,
    ): SubmissionRuleCheck {
        val target = formatBytes(maximumBytes)
        // A null size means no export file exists yet, so the check is `NOT_AVAILABLE` rather than
        // failed.
        if (fileSizeBytes == null) {
            return check(
                rule = SubmissionRule.FILE_SIZE,
                severity = SubmissionCheckOutcome.NOT_AVAILABLE,
                title = "体积",
                detail = "尚未生成导出文件，暂时无法核对体积上限 $target",
            )
        }

        // A size exactly equal to the maximum passes.
        return if (fileSizeBytes <= maximumBytes) {
            check(
                rule = SubmissionRule.FILE_SIZE,
                severity = SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                title = "体积",
                detail = "${formatBytes(fileSizeBytes)}，未超过预设上限 $target",
            )
        } else {
            check(
                rule = SubmissionRule.FILE_SIZE,
                severity = SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                title = "体积",
                detail = "${formatBytes(fileSizeBytes)}，超过预设上限 $target",
            )
        }
    }

    private fun checkFileName(
        rule: SubmissionNamingRule,
        candidate: SubmissionCandidate,
        suggestedFileName: String?,
    ): SubmissionRuleCheck {
        // Surrounding whitespace is ignored for every test below, which return on the first
        // problem in this order: empty, forbidden character, length, missing values, template,
        // match.
        val actualFileName = candidate.fileName.trim()
        // An empty name is a failure, unlike missing naming values, which are only
        // `NOT_AVAILABLE`.
        if (actualFileName.isEmpty()) {
            return check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                title = "命名",
                detail = "文件名为空，请根据预设 ${rule.template}",
            )
        }
        // Rejects a name containing a backslash, slash, colon, asterisk, question mark, double
        // quote, angle bracket or pipe anywhere in it.
        if (FORBIDDEN_FILE_NAME_CHARACTERS.containsMatchIn(actualFileName)) {
            return check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                title = "命名",
                detail = "文件名包含路径或系统不安全字符，请替换后再导出",
            )
        }

        // The base name is everything before the last dot, or the whole name when there is no dot.
        // For example, "a.b.pdf" gives "a.b".
        val actualBaseName = actualFileName.substringBeforeLast('.', actualFileName)
        // The length limit is applied to the actual base name, whatever the template produces.
        if (actualBaseName.length > rule.maximumBaseNameLength) {
            return check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION,
                title = "命名",
                detail = "文件主名长度为 ${actualBaseName.length}，超过预设上限 ${rule.maximumBaseNameLength}",
            )
        }

        // Uses the same sanitise-then-empty test as `suggestedFileName`, so this branch names the
        // keys that made the suggestion null.
        val missingValues = rule.placeholders.filter { key ->
            sanitizeBaseName(candidate.namingValues[key].orEmpty()).isEmpty()
        }
        if (missingValues.isNotEmpty()) {
            return check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.NOT_AVAILABLE,
                title = "命名",
                detail = "${missingValues.joinToString("")} 才能核对预设命名 ${rule.template}",
            )
        }

        // Reached only when every placeholder has a value, so a null here means the filled
        // template itself came out empty.
        if (suggestedFileName == null) {
            return check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.NOT_AVAILABLE,
                title = "命名",
                detail = "命名模板未能生成有效文件名，请编辑预设",
            )
        }

        val suggestedBaseName = suggestedFileName.substringBeforeLast('.', suggestedFileName)
        // With a suffix allowed, suggested "X" accepts "X" and "X_2" but not "X2" or "X-2". The
        // actual extension is not compared here; `checkFormat` covers it.
        val matchesRule = if (rule.allowAdditionalSuffix) {
            actualBaseName == suggestedBaseName || actualBaseName.startsWith("${suggestedBaseName}_")
        } else {
            actualBaseName == suggestedBaseName
        }
        return if (matchesRule) {
            check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.MEETS_RECOMMENDATION,
                title = "命名",
                detail = "当前文件名符合预设命名 $suggestedFileName",
            )
        } else {
            // A name that differs from the template is only flagged for review, so on its own it
            // yields `NEEDS_CONFIRMATION`, not `NEEDS_CHANGES`.
            check(
                rule = SubmissionRule.FILE_NAME,
                severity = SubmissionCheckOutcome.NEEDS_REVIEW,
                title = "命名",
                detail = "当前文件名与预设不同，可改为 $suggestedFileName",
            )
        }
    }

    // Affected page numbers are de-duplicated and sorted.
    private fun check(
        rule: SubmissionRule,
        severity: SubmissionCheckOutcome,
        title: String,
        detail: String,
        affectedPages: List<Int> = emptyList(),
    ): SubmissionRuleCheck =
        SubmissionRuleCheck(
            rule,
            severity,
            title,
            submissionAdvice(detail),
            affectedPages.distinct().sorted(),
        )

    /**
     * Builds the pixel requirement text; the maximum part is appended only when at least one
     * maximum edge is set.
     */
    private fun pixelRequirementText(requirement: PixelRequirement): String {
        val minimum = "${requirement.minimumShortEdgePx}${requirement.minimumLongEdgePx}"
        val maximumParts = listOfNotNull(
            requirement.maximumShortEdgePx?.let { "$it" },
            requirement.maximumLongEdgePx?.let { "$it" },
        ).joinToString("")
        return if (maximumParts.isEmpty()) minimum else "$minimum$maximumParts"
    }

    /**
     * When minimum equals maximum a single number is shown, followed by the unit, which is empty
     * for page counts.
     */
    private fun rangeText(minimum: Int, maximum: Int, unit: String): String =
        if (minimum == maximum) "$minimum$unit" else "$minimum$maximum$unit"

    private fun SubmissionDocumentSide.shortText(): String =
        when (this) {
            SubmissionDocumentSide.FRONT -> ""
            SubmissionDocumentSide.BACK -> ""
            SubmissionDocumentSide.UNSPECIFIED -> ""
        }

    /**
     * Gathers the issues from all listed pages, drops duplicates while keeping the order of first
     * appearance, and joins their labels.
     */
    private fun List<Pair<Int, Set<SubmissionQualityIssue>>>.labelsText(): String =
        flatMap { it.second }
            .distinct()
            .joinToString("") { it.label() }

    private val FORBIDDEN_FILE_NAME_CHARACTERS = Regex("[\\\\/:*?\"<>|]")
    private const val KIBIBYTE = 1024L
    private const val MEBIBYTE = KIBIBYTE * KIBIBYTE
}
