/*
 * Keys a safety check by the name of its id, ignoring the index.
 */
package com.gallabex.fuyin.scanner.pro.privacy

private val PrivacySafetyCheckIdName: (Int, PrivacySafetyCheck) -> String = { _, check -> check.id.name }
