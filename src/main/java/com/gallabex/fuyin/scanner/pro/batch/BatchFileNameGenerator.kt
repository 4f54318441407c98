/*
 * Builds one output file name per non-skipped page of a job, walking pages in the job's position
 * order and numbering them from the policy's start number. The prefix and each page label are
 * first cleaned by sanitizePart. They are joined with the separator, cut to 100 characters and
 * trimmed. One set, shared across the whole mapping, keeps every emitted name unique regardless of
 * case.
 */
package com.gallabex.fuyin.scanner.pro.batch

object BatchFileNameGenerator {
    private val forbidden = Regex("[\\\\/:*?\"<>|]")
    private val repeatedWhitespace = Regex("\\s+")
    private val repeatedUnderscore = Regex("_+")

    fun generate(job: BatchJob, policy: BatchNamingPolicy): List<BatchFileName> {
        val seen = linkedSetOf<String>()
        val prefix = policy.prefix.sanitizePart("")
        return job.orderedPages
            .filterNot { it.status == BatchPageStatus.SKIPPED }
            .mapIndexed { index, page ->
                val number = (policy.startNumber + index).toString().padStart(policy.padding, '0')
                val label = page.label.sanitizePart("")
                val base = buildString {
                    append(prefix)
                    append(policy.separator)
                    append(number)
                    if (policy.includePageLabel) {
                        append(policy.separator)
                        append(label)
                    }
                }.take(100).trim('.', '_', ' ')
                var candidate = "$base.${policy.extension.lowercase()}"
                var suffix = 2
                // Append a numeric suffix until the name is unique, ignoring case.
                while (!seen.add(candidate.lowercase())) {
                    // The suffix goes on the base, not the last candidate; a second "scan_001.pdf"
                    // becomes "scan_001_2.pdf", a third "scan_001_3.pdf".
                    candidate = "${base}_$suffix.${policy.extension.lowercase()}"
                    suffix++
                }
                BatchFileName(page.id, candidate)
            }
    }

    /**
     * Turns reserved path characters into underscores, collapses whitespace and underscore runs,
     * trims, then caps at 60 characters.
     */
    private fun String.sanitizePart(fallback: String): String {
        val clean = replace(forbidden, "_").replace(repeatedWhitespace, " ").replace(repeatedUnderscore, "_")
            .trim('.', '_', ' ')
            .ifBlank { fallback }
        return clean.take(60)
    }
}
