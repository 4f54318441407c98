package com.gallabex.fuyin.scanner.pro.security

/** Outcome of one unlock attempt at the app lock gate. */
sealed class GateResult {
    object Success : GateResult()
    data class Failure(val remainingAttempts: Int) : GateResult()
    data class Locked(val untilEpochMillis: Long) : GateResult()
}
