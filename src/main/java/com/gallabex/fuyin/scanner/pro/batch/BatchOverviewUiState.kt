/*
 * Immutable overview screen state; defaults describe an idle view with no job, error or status
 * filter.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchOverviewUiState(
    val job: BatchJob? = null,
    val isLoading: Boolean = false,
    val isApplyingRecovery: Boolean = false,
    val errorMessage: String? = null,
    val selectedStatus: BatchPageStatus? = null,
)
