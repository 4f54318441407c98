/*
 * Holds one submission preset: its id, scenario, display text and requirements. The init block
 * rejects a blank id, title or description, and any revision below 1, so every instance, copies
 * included, passes these checks.
 */
package com.gallabex.fuyin.scanner.pro.submission

data class SubmissionPreset(
    val id: String,
    val scenario: SubmissionScenario,
    val title: String,
    val description: String,
    val requirements: SubmissionRequirements,
    val builtIn: Boolean = false,
    val sourcePresetId: String? = null,
    val revision: Int = 1
) {
    init {
        require(id.isNotBlank()) { "预设 ID 不能为空" }
        require(title.isNotBlank()) { "预设名称不能为空" }
        require(description.isNotBlank()) { "预设说明不能为空" }
        require(revision >= 1) { "预设版本必须大于 0" }
    }

    /**
     * The result is a non-built-in CUSTOM preset at revision 1. sourcePresetId keeps the first
     * ancestor: copying builtin_visa sets it to "builtin_visa", and copying that copy again keeps
     * "builtin_visa". Because copy runs init, a blank newId or newTitle throws
     * IllegalArgumentException.
     */
    fun asEditableCopy(newId: String, newTitle: String = title): SubmissionPreset = copy(
        id = newId,
        scenario = SubmissionScenario.CUSTOM,
        title = newTitle,
        builtIn = false,
        sourcePresetId = sourcePresetId ?: id,
        revision = 1
    )
}
