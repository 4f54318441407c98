/*
 * Adapts an (index, check) key function to the index-only form that lazy lists use.
 */
package com.gallabex.fuyin.scanner.pro.privacy

private fun PrivacyCopyItemKey(
    key: (Int, PrivacySafetyCheck) -> Any,
    items: List<PrivacySafetyCheck>,
): (Int) -> Any = { index -> key(index, items[index]) }
