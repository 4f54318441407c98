/*
 * Two export quality levels, STANDARD and HIGH, in ordinal order.
 */
package com.gallabex.fuyin.scanner.model

enum class ExportQuality { STANDARD, HIGH }
