/*
 * Exposes a template item's id as its key value, typed Any.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal val TemplateIdKey: (WorkspaceTemplateItem) -> Any = { it.id }
