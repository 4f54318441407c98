package com.gallabex.fuyin.scanner.pro.submission

/** Trailing advisory note for submission messages. */
const val SUBMISSION_ADVISORY_NOTE: String = "建议，以接收方要求为准"

/** Appends the advisory note at most once. */
fun submissionAdvice(message: String): String {
    val clean = message.trim()
    // Calling this twice appends the note once; whitespace-only input yields only the bracketed
    // note.
    return if (clean.contains(SUBMISSION_ADVISORY_NOTE)) clean else "$clean（$SUBMISSION_ADVISORY_NOTE）"
}
