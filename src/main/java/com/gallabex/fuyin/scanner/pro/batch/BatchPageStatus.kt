/*
 * Lists the six states a batch page can be in.
 */
package com.gallabex.fuyin.scanner.pro.batch

/** 单页只允许沿 BatchPageStateMachine 定义的路径演进，完成页不得伪装成失败或跳过页。 */
enum class BatchPageStatus {
    QUEUED,
    PROCESSING,
    READY,
    NEEDS_REVIEW,
    FAILED,
    SKIPPED,
}
