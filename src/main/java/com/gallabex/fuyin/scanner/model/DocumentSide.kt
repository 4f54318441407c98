/*
 * Two-valued enum telling a document's front side from its back.
 */
package com.gallabex.fuyin.scanner.model

enum class DocumentSide { FRONT, BACK }
