/*
 * Binds one rule check to the rule-action callback, so invoking it reports that check's rule with
 * no arguments.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionRule
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRuleCheck

private class SubmissionRuleAction(
    private val onRuleAction: (SubmissionRule) -> Unit,
    private val check: SubmissionRuleCheck,
) {
    operator fun invoke() {
        onRuleAction(check.rule)
    }
}
