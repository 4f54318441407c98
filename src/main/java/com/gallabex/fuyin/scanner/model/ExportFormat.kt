/*
 * Two export formats: a PDF document or PNG image output.
 */
package com.gallabex.fuyin.scanner.model

enum class ExportFormat { PDF, PNG }
