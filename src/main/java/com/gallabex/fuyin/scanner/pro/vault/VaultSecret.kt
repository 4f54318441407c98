/*
 * Wraps a sensitive string so that toString never prints it and only reveal() hands back the clear
 * text, while equality and hashing still compare that clear text.
 */
package com.gallabex.fuyin.scanner.pro.vault

class VaultSecret private constructor(
    private val clearText: String
) {
    fun isEmpty(): Boolean = clearText.isEmpty()

    fun reveal(): String = clearText

    fun masked(visibleTail: Int = 0): String {
        require(visibleTail >= 0) { "可见尾号长度不能小于 0" }
        if (clearText.isEmpty()) return ""
        val hiddenCount = (clearText.length - visibleTail).coerceAtLeast(0)
        val tail = if (visibleTail == 0) "" else clearText.takeLast(visibleTail)
        // At least four dots are always shown, so a short value hides its length: "abc" with tail
        // 0 gives four dots, "1234567890" with tail 4 gives six dots plus "7890".
        return "•".repeat(hiddenCount.coerceAtLeast(4)) + tail
    }

    override fun equals(other: Any?): Boolean = other is VaultSecret && clearText == other.clearText

    override fun hashCode(): Int = clearText.hashCode()

    override fun toString(): String = "VaultSecret([REDACTED])"

    companion object {
        fun empty(): VaultSecret = VaultSecret("")

        fun of(value: String): VaultSecret {
            // The public constructor path is of(), so the 2000-character cap applies to every
            // value except the one from empty().
            require(value.length <= 2_000) { "敏感内容不能超过 2000 个字符" }
            return VaultSecret(value)
        }
    }
}
