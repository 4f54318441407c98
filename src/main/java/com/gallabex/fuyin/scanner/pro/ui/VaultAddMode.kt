/*
 * Selects whether the vault add flow creates a member or a document.
 */
package com.gallabex.fuyin.scanner.pro.ui

internal enum class VaultAddMode {
  MEMBER,
  DOCUMENT
}
