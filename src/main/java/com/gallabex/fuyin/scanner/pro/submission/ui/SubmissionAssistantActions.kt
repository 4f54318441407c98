/*
 * Bundles the callbacks for a submission assistant's user actions as function values; some take a
 * string, a preset or a rule.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRule

/**
 * Data class equality compares each lambda, so an instance built from new lambdas is not equal to
 * an earlier one.
 */
data class SubmissionAssistantActions(
    val onBack: () -> Unit,
    val onPresetSelected: (String) -> Unit,
    val onEditPreset: (SubmissionPreset) -> Unit,
    val onRunCheck: () -> Unit,
    val onRuleAction: (SubmissionRule) -> Unit,
    val onUseSuggestedFileName: (String) -> Unit,
    val onContinue: () -> Unit
)
