/*
 * Checks a multiline recipient list plus a purpose and a date, then yields one CopyRecipient per
 * recipient, all sharing the trimmed purpose and date.
 */
package com.gallabex.fuyin.scanner.studio

object RecipientPolicy {
    fun parse(lines: String, purpose: String, validUntil: String): List<CopyRecipient> {
        // Lines are trimmed and blank ones dropped before counting, so "a", an empty line and " b"
        // give two recipients.
        val recipients = lines.lines().map(String::trim).filter(String::isNotEmpty)
        require(recipients.isNotEmpty()) { "请填写至少一个接收方，每行一个" }
        require(recipients.size <= 8) { "一次最多生成 8 份用途副本" }
        require(recipients.all { it.length <= 40 }) { "每个接收方最多 40 个字" }
        // Duplicates are compared after trimming, so "A" and " A" clash.
        require(recipients.distinct().size == recipients.size) { "接收方重复，请删除重复项" }
        val checkedPurpose = purpose.trim()
        require(checkedPurpose.length in 1..40) { "请填写 1–40 个字的具体用途" }
        val checkedDate = validUntil.trim()
        // A blank date passes; only its length is limited.
        require(checkedDate.length <= 20) { "用途日期最多 20 个字" }
        return recipients.map { CopyRecipient(it, checkedPurpose, checkedDate) }
    }
}
