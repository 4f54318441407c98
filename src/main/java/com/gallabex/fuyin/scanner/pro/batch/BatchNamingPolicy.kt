/*
 * Holds and checks the rules for naming batch files; construction throws IllegalArgumentException
 * when any rule fails, so every instance is valid.
 */
package com.gallabex.fuyin.scanner.pro.batch

/**
 * 批量命名策略。
 *
 * 策略只描述命名规则，不参与文件写入。
 */
data class BatchNamingPolicy(
    val prefix: String,
    val startNumber: Int = 1,
    val padding: Int = 3,
    val separator: String = "_",
    val includePageLabel: Boolean = true,
    val extension: String = "jpg",
) {
    init {
        require(prefix.isNotBlank() && prefix.length <= 60) {
            "文件名前缀不能为空且不能超过 60 个字符"
        }
        require(startNumber >= 0) { "文件名起始序号不能小于 0" }
        require(padding in 1..8) { "文件名序号位数必须为 1 到 8" }
        // The separator may be empty, but holds at most three characters and no letter or digit.
        require(separator.length <= 3 && separator.none { it.isLetterOrDigit() }) {
            "文件名分隔符无效"
        }
        require(extension.matches(Regex("[A-Za-z0-9]{1,10}"))) { "文件扩展名无效" }
    }
}
