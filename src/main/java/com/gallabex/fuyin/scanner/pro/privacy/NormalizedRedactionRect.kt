/*
 * A rectangle in image coordinates scaled to 0..1 that can only be built through `of`. `of`
 * rejects NaN or infinite edges, edges outside 0..1, and zero or negative width or height, so
 * every instance has `left < right` and `top < bottom`. Equality and hashing compare the four
 * edges as floats.
 */
package com.gallabex.fuyin.scanner.pro.privacy

class NormalizedRedactionRect private constructor(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    val width: Float
        get() = right - left

    val height: Float
        get() = bottom - top

    /**
     * All edges count as inside, so a point on the border such as (right, bottom) returns true.
     */
    fun contains(x: Float, y: Float): Boolean =
        x in left..right && y in top..bottom

    override fun equals(other: Any?): Boolean {
        if (other !is NormalizedRedactionRect) return false
        return left == other.left &&
            top == other.top &&
            right == other.right &&
            bottom == other.bottom
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    override fun toString(): String =
        "NormalizedRedactionRect(left=$left, top=$top, right=$right, bottom=$bottom)"

    companion object {
        @JvmStatic
        fun of(left: Float, top: Float, right: Float, bottom: Float): NormalizedRedactionRect {
            val values = floatArrayOf(left, top, right, bottom)
            require(values.all { it.isFinite() }) { "Redaction coordinates must be finite." }
            require(left in 0f..1f && top in 0f..1f && right in 0f..1f && bottom in 0f..1f) {
                "Redaction coordinates must stay within the image."
            }
            // Strict comparison rejects degenerate rectangles: left = 0.5, right = 0.5 fails even
            // though both values are in range.
            require(left < right && top < bottom) { "Redaction rectangle must have a positive width and height." }
            return NormalizedRedactionRect(left, top, right, bottom)
        }
    }
}
