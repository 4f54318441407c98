/*
 * Turns a cut-out portrait into a finished ID photo, tiles photos onto a print sheet and saves
 * bitmaps as JPEG files. renderSingle fills the background, then scales and places the foreground.
 * createSixInchSheet repeats the result in a centred grid. writeJpeg writes either bitmap to a
 * cache subfolder.
 */
package com.gallabex.fuyin.scanner.pro.idphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import java.io.File
import kotlin.math.max
import kotlin.math.min

class IdPhotoExporter(context: Context) {
    private val cacheDirectory = File(context.applicationContext.cacheDir,"document_exports")

    fun renderSingle(foreground:Bitmap,spec:IdPhotoSpec,background:IdPhotoBackground,adjustment:IdPhotoAdjustment=IdPhotoAdjustment(),dpi:Int=300):Bitmap{
        require(!foreground.isRecycled && foreground.width>0 && foreground.height>0)
        val (width,height)=spec.pixels(dpi)
        val result=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
        // The scale fills the frame, so the foreground covers both dimensions before zoom; a
        // 1000×1000 foreground on ONE_INCH at 300 dpi (295×413) gets 0.413, drawing 413×413.
        Canvas(result).apply{drawColor(background.color); val baseScale=max(width.toFloat()/foreground.width,height.toFloat()/foreground.height)*adjustment.scale
            val drawWidth=foreground.width*baseScale; val drawHeight=foreground.height*baseScale
            // Offsets move the image within the overflow beyond the target frame
            val travelX=max(0f,(drawWidth-width)/2f); val travelY=max(0f,(drawHeight-height)/2f)
            // Continuing that example, travelX is 59 and travelY is 0, so offsetX = 1 moves the
            // centre to 88.5 and the right edge to 295, while offsetY has no effect.
            val centerX=width/2f-adjustment.offsetX*travelX; val centerY=height/2f-adjustment.offsetY*travelY
            drawBitmap(foreground,null,RectF(centerX-drawWidth/2f,centerY-drawHeight/2f,centerX+drawWidth/2f,centerY+drawHeight/2f),BITMAP_PAINT)
        }
        return result
    }

    fun createSixInchSheet(photo:Bitmap,gapPx:Int=20):Bitmap{
        require(!photo.isRecycled && photo.width>0 && photo.height>0)
        require(gapPx in 0..100)
        val sheet=Bitmap.createBitmap(SHEET_WIDTH,SHEET_HEIGHT,Bitmap.Config.ARGB_8888)
        // A 295×413 photo with a 20 px gap fits 1180/315 = 3 columns and 1780/433 = 4 rows, so 12
        // copies. The max(1, …) keeps one cell even when the photo is larger than the sheet.
        Canvas(sheet).apply{drawColor(Color.WHITE); val columns=max(1,(SHEET_WIDTH-gapPx)/(photo.width+gapPx)); val rows=max(1,(SHEET_HEIGHT-gapPx)/(photo.height+gapPx)); val total=min(columns*rows,MAX_SHEET_COPIES)
            val totalWidth=columns*photo.width+(columns-1)*gapPx; val totalHeight=rows*photo.height+(rows-1)*gapPx; val left=(SHEET_WIDTH-totalWidth)/2f; val top=(SHEET_HEIGHT-totalHeight)/2f
            // Cells fill row by row from the top left, and at most 24 are drawn even if more would
            // fit.
            repeat(total){index -> val x=left+(index%columns)*(photo.width+gapPx); val y=top+(index/columns)*(photo.height+gapPx); drawBitmap(photo,x,y,BITMAP_PAINT)}
        }
        return sheet
    }

    fun writeJpeg(bitmap:Bitmap,prefix:String="id_photo_"):File{
        require(!bitmap.isRecycled)
        if(!cacheDirectory.isDirectory && !cacheDirectory.mkdirs()) throw IllegalStateException("无法创建导出目录")
        val file=File.createTempFile(prefix,".jpg",cacheDirectory)
        // A false compress result or an empty file counts as failure. Any error deletes the
        // temporary file before it is rethrown, so callers receive only complete files.
        try{ file.outputStream().use{output -> if(!bitmap.compress(Bitmap.CompressFormat.JPEG,96,output)) throw IllegalStateException("证件照保存失败")}; if(file.length()<=0L) throw IllegalStateException("证件照保存失败"); return file}
        catch(error:Throwable){file.delete(); throw error}
    }

    private companion object {
        const val SHEET_WIDTH=1200
        const val SHEET_HEIGHT=1800
        const val MAX_SHEET_COPIES=24
        val BITMAP_PAINT=Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }
}
