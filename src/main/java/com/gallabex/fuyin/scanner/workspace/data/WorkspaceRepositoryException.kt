/*
 * Reports a workspace repository failure as an IllegalStateException, with an optional underlying
 * cause.
 */
package com.gallabex.fuyin.scanner.workspace.data

class WorkspaceRepositoryException(
    message: String,
    cause: Throwable? = null,
) : IllegalStateException(message, cause)
