/*
 * Supplies each redaction region's id as its lazy-list key, ignoring the index.
 */
package com.gallabex.fuyin.scanner.pro.privacy

private val PrivacyRedactionIdSelector: (Int, RedactionRegion) -> Any = { _, region -> region.id }
