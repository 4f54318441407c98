/*
 * Two layout directions, VERTICAL and HORIZONTAL, for arranging content.
 */
package com.gallabex.fuyin.scanner.model

enum class LayoutDirection { VERTICAL, HORIZONTAL }
