/*
 * Three tabs, each sharing its name with a ScanScreen constant.
 */
package com.gallabex.fuyin.scanner.model

enum class WorkspaceTab { HOME, PROJECTS, TEMPLATES }
