/*
 * Labels a requirement row with the format's name, usable as a plain format-to-text function.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionFormat

internal object SubmissionRequirementRowLabel : Function1<SubmissionFormat, CharSequence> {
    override fun invoke(it: SubmissionFormat): CharSequence {
        return it.name
    }
}
