/*
 * Binds a plan to the create callback as a no-argument click handler.
 */
package com.gallabex.fuyin.scanner.pro.privacy

private fun PrivacyCopyCreateAction(
    onCreateCopy: (PrivacyCopyPlan) -> Unit,
    plan: PrivacyCopyPlan,
): () -> Unit = { onCreateCopy(plan) }
