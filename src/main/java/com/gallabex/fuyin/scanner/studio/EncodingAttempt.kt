/*
 * One encoding setting: a maximum edge length with a JPEG quality.
 */
package com.gallabex.fuyin.scanner.studio

data class EncodingAttempt(val maxEdge: Int, val jpegQuality: Int)
