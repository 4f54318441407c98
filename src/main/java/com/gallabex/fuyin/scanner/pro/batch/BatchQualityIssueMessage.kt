/*
 * Function object that extracts a quality issue's message text, typed as CharSequence.
 */
package com.gallabex.fuyin.scanner.pro.batch

internal object BatchQualityIssueMessage : (BatchQualityIssue) -> CharSequence {
    override fun invoke(issue: BatchQualityIssue): CharSequence = issue.message
}
