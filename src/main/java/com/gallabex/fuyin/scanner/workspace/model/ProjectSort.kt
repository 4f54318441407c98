/*
 * Project orderings: page count sorts only descending, the rest both ways.
 */
package com.gallabex.fuyin.scanner.workspace.model

enum class ProjectSort {
    UPDATED_DESC,
    UPDATED_ASC,
    CREATED_DESC,
    CREATED_ASC,
    TITLE_ASC,
    TITLE_DESC,
    PAGE_COUNT_DESC
}
