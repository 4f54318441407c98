/*
 * Enumerates three watermark choices: none, single or repeated.
 */
package com.gallabex.fuyin.scanner.export

enum class WatermarkMode {
    NONE,
    SINGLE,
    REPEATED;
}
