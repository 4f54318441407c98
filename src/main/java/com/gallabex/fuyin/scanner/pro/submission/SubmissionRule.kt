/*
 * Names each of the eight checks a submission can be judged on.
 */
package com.gallabex.fuyin.scanner.pro.submission

enum class SubmissionRule {
    PAGE_COUNT,
    FRONT_AND_BACK,
    QUALITY,
    FORMAT,
    PIXELS,
    DPI,
    FILE_SIZE,
    FILE_NAME,
}
