package com.gallabex.fuyin.scanner.pro.submission

/** Submission output formats with their file extensions. */
enum class SubmissionFormat(val extension: String) {
    /**
     * Extensions are lowercase with no leading dot.
     */
    PDF("pdf"),
    PNG("png"),
}
