/*
 * Drives FilePrintDocumentAdapter through the print framework's layout and write callbacks by
 * hand. onLayout must describe the file as a document under its own name. onWrite must copy the
 * PDF byte for byte into the descriptor it is given. The write helper reads its result as soon as
 * onWrite returns, so the adapter has to report success or failure within the call.
 */
package com.gallabex.fuyin.scanner.print

import android.content.Context
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilePrintDocumentAdapterTest {
    private val directory = ApplicationProvider.getApplicationContext<Context>().cacheDir

    /**
     * Records whichever callback fires; both fields stay null if neither does.
     */
    private class WriteResult : PrintDocumentAdapter.WriteResultCallback() {
        var pages: List<PageRange>? = null
        var failure: CharSequence? = null
        override fun onWriteFinished(pages: Array<PageRange>) { this.pages = pages.toList() }
        override fun onWriteFailed(error: CharSequence?) { failure = error }
    }

    private fun write(adapter: FilePrintDocumentAdapter, target: File) = WriteResult().also { result ->
        val mode = ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
        // MODE_CREATE and MODE_TRUNCATE make each target start empty, and use closes the
        // descriptor once onWrite returns.
        ParcelFileDescriptor.open(target, mode).use { adapter.onWrite(arrayOf(PageRange.ALL_PAGES), it, CancellationSignal(), result) }
    }

    @Test
    fun describesThePdfAsADocumentAndCopiesItToThePrinter() {
        val pdf = File(directory, "材料复印件.pdf").apply { writeBytes("%PDF-1.4\n% two cards\n%%EOF\n".toByteArray()) }
        val adapter = FilePrintDocumentAdapter(pdf)
        var info: PrintDocumentInfo? = null
        val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build()
        // Old attributes and extras are null, as for a first layout.
        adapter.onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(result: PrintDocumentInfo, changed: Boolean) { info = result }
        }, null)
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info!!.contentType)
        assertEquals(pdf.name, info!!.name)

        val printed = File(directory, "printed.pdf")
        assertEquals(listOf(PageRange.ALL_PAGES), write(adapter, printed).pages)
        assertArrayEquals(pdf.readBytes(), printed.readBytes())

        pdf.delete()
        // With the source deleted, a second write must fail, so the file has to be read at write
        // time rather than kept from the first copy.
        assertNotNull(write(adapter, File(directory, "again.pdf")).failure)
    }
}
