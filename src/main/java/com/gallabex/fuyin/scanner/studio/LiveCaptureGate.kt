/*
 * Turns per-frame quality readings into a hint message, a steadiness progress from 0 to 1 and a
 * capture token. Each call measures how far the detected document moved since the previous call
 * and runs the checks in a fixed priority order. Timing state is kept across calls, so evaluate
 * must be fed frames in order with non-decreasing timestamps.
 */
package com.gallabex.fuyin.scanner.studio

class LiveCaptureGate {
    private var stableSince: Long? = null
    private var firstFrameAt: Long? = null
    private var last: FrameDocument? = null
    private var token = 0L
    private var fired = false

    fun evaluate(q: FrameQuality, now: Long): LiveCaptureStatus {
        if (firstFrameAt == null) firstFrameAt = now
        val doc = q.document
        // Largest edge shift of the detected document since the previous frame
        val jump = if (doc != null && last != null) {
            // With no document now or none last frame, jump is 1, which fails the steadiness check
            // and also re-arms the trigger.
            maxOf(
                kotlin.math.abs(doc.left - last!!.left),
                kotlin.math.abs(doc.top - last!!.top),
                kotlin.math.abs(doc.right - last!!.right),
                kotlin.math.abs(doc.bottom - last!!.bottom)
            )
        } else 1f
        // The first failing check wins, so a dark frame reports only light even if it is also
        // blurred.
        val message = when {
            q.light < 55f -> "光线偏暗，请补光或移动到明亮处"
            doc == null -> "未找到完整边缘，可调整背景或手动拍摄"
            doc.left < 0.025f || doc.top < 0.025f || doc.right > 0.975f || doc.bottom > 0.975f -> "证件靠近边缘，请稍微离远一点"
            doc.area < 0.15f -> "证件偏小，请靠近一点"
            q.glare -> "画面局部偏亮，请调整角度避开反光"
            q.unevenLight -> "光照不均，请移开阴影"
            q.sharpness < 38f -> "文字不够清晰，请等待对焦或调整距离"
            q.motion > 0.055f || jump > 0.018f -> "请稳住手机"
            else -> null
        }
        if (message != null) {
            stableSince = null
            // Re-arm the capture trigger only after a clear loss or large movement
            if (doc == null || jump > 0.08f || q.motion > 0.12f) fired = false
        } else if (stableSince == null) stableSince = now
        last = doc
        val progress = stableSince?.let { ((now - it) / 1100f).coerceIn(0f, 1f) } ?: 0f
        // The token moves only after 1100 ms of passing checks and 1800 ms since the first frame;
        // with the first frame at 0 and stability from 500, progress hits 1 at 1600 but the token
        // waits for a frame at 1800 or later.
        if (progress == 1f && !fired && now - requireNotNull(firstFrameAt) >= 1800L) {
            token++; fired = true
        }
        return LiveCaptureStatus(message ?: if (progress < 1f) "画面清晰，请保持稳定" else "已就绪，可以拍摄", doc, progress, token, q.frameAspect)
    }
}
