/*
 * Validates a file naming template when it is constructed and exposes the distinct placeholder
 * names it contains. The init block rejects a blank template, a length limit outside 8..180, any
 * path separator, stray braces and blank placeholder names, each with an IllegalArgumentException.
 */
package com.gallabex.fuyin.scanner.pro.submission

data class SubmissionNamingRule(
    val template: String,
    val maximumBaseNameLength: Int = 80,
    val allowAdditionalSuffix: Boolean = false
) {
    init {
        require(template.isNotBlank()) { "文件命名模板不能为空" }
        require(maximumBaseNameLength in 8..180) {
            "文件名长度上限必须在 8 到 180 之间"
        }
        require('/' !in template && '\\' !in template) {
            "文件命名模板不能包含路径分隔符"
        }

        // Removing well-formed placeholders first leaves only unmatched or nested braces; for
        // "{x{y}}" one pass removes "{y}", leaving "{x}", which fails.
        val withoutPlaceholders = PLACEHOLDER_REGEX.replace(template, "")
        require('{' !in withoutPlaceholders && '}' !in withoutPlaceholders) {
            "文件命名模板包含不完整的占位符"
        }
        // The regex accepts "{ }", so whitespace-only names are rejected here.
        PLACEHOLDER_REGEX.findAll(template).forEach { match ->
            require(match.groupValues[1].isNotBlank()) {
                "文件命名占位符不能为空"
            }
        }
    }

    /**
     * Recomputed on each access; names are trimmed, so "{ id }" and "{id}" count once, in order of
     * first appearance.
     */
    val placeholders: List<String>
        get() = PLACEHOLDER_REGEX.findAll(template)
            .map { it.groupValues[1].trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .toList()

    private companion object {
        // Matches a `{name}` placeholder; group 1 holds the name.
        private val PLACEHOLDER_REGEX = Regex("\\{([^{}]+)\\}")
    }
}
