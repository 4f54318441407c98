/*
 * Describes a reusable scan layout made of named page slots, a minimum page count and a default
 * watermark. The init block enforces its rules at construction and throws IllegalArgumentException
 * on the first rule broken.
 */
package com.gallabex.fuyin.scanner.workspace.model

data class ScanTemplate(
    val id: String,
    val name: String,
    val description: String,
    val kind: MaterialKind,
    val pageLabels: List<String>,
    val minimumPageCount: Int,
    val allowAdditionalPages: Boolean,
    val defaultWatermarkText: String,
    val recommendedWatermarkTemplateId: String? = null,
    val isBuiltIn: Boolean = true
) {
    init {
        requireSafeId(id, "扫描模板")
        require(name.isNotBlank() && name.length <= 40) { "扫描模板名称不能为空且不能超过 40 个字符" }
        require(description.isNotBlank() && description.length <= 160) { "扫描模板说明不能为空且不能超过 160 个字符" }
        require(pageLabels.isNotEmpty()) { "扫描模板至少需要一个页面名称" }
        require(pageLabels.all { it.isNotBlank() && it.length <= 40 }) { "扫描模板页面名称不能为空且不能超过 40 个字符" }
        require(pageLabels.distinct().size == pageLabels.size) { "扫描模板页面名称不能重复" }
        require(minimumPageCount > 0) { "扫描模板最少页数必须大于 0" }
        // A fixed-length template must name every required page: a minimumPageCount of 4 with
        // three labels passes only when allowAdditionalPages is true.
        require(allowAdditionalPages || minimumPageCount <= pageLabels.size) {
            "固定页数模板没有足够的页面名称"
        }
        require(defaultWatermarkText.length <= 100) { "扫描模板默认水印不能超过 100 个字符" }
    }
}
