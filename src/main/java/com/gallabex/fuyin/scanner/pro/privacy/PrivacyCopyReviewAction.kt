/*
 * Binds a fixed plan to onReview so that a no-argument click callback can submit it.
 */
package com.gallabex.fuyin.scanner.pro.privacy

/**
 * 审阅按钮回调，把当前计划交给 onReview。
 */
internal class PrivacyCopyReviewAction(private val onReview: (PrivacyCopyPlan) -> Unit, private val plan: PrivacyCopyPlan) : () -> Unit {
    override fun invoke() = onReview(plan)
}
