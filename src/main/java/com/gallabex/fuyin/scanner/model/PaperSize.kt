/*
 * Three paper sizes: ISO A4, ISO A5 and US Letter.
 */
package com.gallabex.fuyin.scanner.model

enum class PaperSize { A4, A5, LETTER }
