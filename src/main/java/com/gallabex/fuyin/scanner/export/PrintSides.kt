/*
 * Chooses whether only the front, only the back or both sides print.
 */
package com.gallabex.fuyin.scanner.export

enum class PrintSides {
    FRONT_ONLY,
    BACK_ONLY,
    BOTH;
}
