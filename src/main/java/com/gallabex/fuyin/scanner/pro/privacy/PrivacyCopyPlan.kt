/*
 * Bundles redaction regions with a watermark; construction fails if any two regions share an id.
 */
package com.gallabex.fuyin.scanner.pro.privacy

data class PrivacyCopyPlan(
    val redactions: List<RedactionRegion> = emptyList(),
    val watermark: PrivacyWatermark = PrivacyWatermark(),
) {
    init {
        require(redactions.map { it.id }.distinct().size == redactions.size) {
            "Redaction ids must be unique."
        }
    }
}
