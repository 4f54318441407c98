/*
 * Function object that returns a batch page's id for use as an item key.
 */
package com.gallabex.fuyin.scanner.pro.batch

private object BatchPageIdKey : (BatchPage) -> Any? {
    override fun invoke(page: BatchPage): Any = page.id
}
