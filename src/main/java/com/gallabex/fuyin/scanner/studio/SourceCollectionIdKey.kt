/*
 * Uses each source page's id string as its key, so keys are unique only if ids are.
 */
package com.gallabex.fuyin.scanner.studio

private class SourceCollectionIdKey : (MaterialSourcePage) -> String {
        override fun invoke(it: MaterialSourcePage): String = it.id
    }
