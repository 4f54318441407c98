package com.gallabex.fuyin.scanner.pro.submission

/** Document side of a submission. */
enum class SubmissionDocumentSide {
    FRONT,
    BACK,
    UNSPECIFIED,
}
