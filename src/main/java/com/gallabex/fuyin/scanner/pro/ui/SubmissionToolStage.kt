/*
 * Lists the submission tool's stages, declared in order: setup, check, result.
 */
package com.gallabex.fuyin.scanner.pro.ui

internal enum class SubmissionToolStage {
  SETUP,
  CHECK,
  RESULT
}
