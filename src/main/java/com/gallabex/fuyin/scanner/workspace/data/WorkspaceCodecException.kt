/*
 * Subclasses IllegalArgumentException, so handlers for that type also catch codec failures.
 */
package com.gallabex.fuyin.scanner.workspace.data

class WorkspaceCodecException(
    message: String,
    cause: Throwable? = null
) : IllegalArgumentException(message, cause)
