/*
 * Builds a lazy-list content-type lambda that returns null for every index.
 */
package com.gallabex.fuyin.scanner.pro.privacy

private fun PrivacyCopyItemContentType(items: List<PrivacySafetyCheck>): (Int) -> Any? = {
    items[it]
    null
}
