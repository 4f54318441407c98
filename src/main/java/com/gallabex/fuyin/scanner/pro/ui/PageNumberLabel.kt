package com.gallabex.fuyin.scanner.pro.ui

// Turns a zero-based page index into a one-based page number.
internal object PageNumberLabel : (Int) -> CharSequence {
    override fun invoke(index: Int): CharSequence {
        // Index 0 shows as "1", and index 4 as "5".
        return (index + 1).toString()
    }
}
