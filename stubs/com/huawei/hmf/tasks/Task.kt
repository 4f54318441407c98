// Stand-in for HMS ML Kit (not served by any registry here): an asynchronous result with success
// and failure listeners. The work runs on a background thread; listeners run on that thread, or
// at once on the caller's thread when they are added after the work has finished.
package com.huawei.hmf.tasks

import java.util.concurrent.Executors

class Task<T> private constructor() {
    private var outcome: Result<T>? = null
    private val successListeners = mutableListOf<(T) -> Unit>()
    private val failureListeners = mutableListOf<(Exception) -> Unit>()

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        val done = synchronized(this) { outcome ?: null.also { successListeners += listener } }
        done?.onSuccess(listener)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        val done = synchronized(this) { outcome ?: null.also { failureListeners += listener } }
        done?.exceptionOrNull()?.let { listener(it.asException()) }
        return this
    }

    private fun complete(result: Result<T>) {
        val (onSuccess, onFailure) = synchronized(this) {
            outcome = result
            successListeners.toList() to failureListeners.toList()
        }
        result.fold(
            { value -> onSuccess.forEach { it(value) } },
            { error -> onFailure.forEach { it(error.asException()) } },
        )
    }

    private fun Throwable.asException(): Exception = this as? Exception ?: Exception(this)

    internal companion object {
        private val worker = Executors.newCachedThreadPool { Thread(it, "ml-kit-stand-in").apply { isDaemon = true } }

        fun <T> run(work: () -> T): Task<T> = Task<T>().also { task -> worker.execute { task.complete(runCatching(work)) } }
    }
}
