/*
 * Says which sides must be supplied: any, front only, or both.
 */
package com.gallabex.fuyin.scanner.pro.submission

enum class SubmissionSideRequirement {
    ANY,
    FRONT_ONLY,
    FRONT_AND_BACK,
}
