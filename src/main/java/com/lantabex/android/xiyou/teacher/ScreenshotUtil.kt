package com.lantabex.android.xiyou.teacher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.collection.LruCache
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView截图
 */
object ScreenshotUtil {

    interface OnBitmapBackListener {
        /**
         * @param bitmap 返回RecyclerView截取的图片
         */
        fun onBitmapBack(bitmap: Bitmap?)
    }

    /**
     * 获取一个 RecyclerView 的快照，前提是 bitmapCache 中已缓存每一项的图片
     *
     * @param view        RecyclerView 对象
     * @param adapter     提供条目数量
     * @param listener    回调监听
     * @param bitmapCache 按位置缓存的条目图片
     */
    fun getScreenshotFromRecyclerView(view: RecyclerView, adapter: StatisticsActivity.StatisticsAdapter?, listener: OnBitmapBackListener, bitmapCache: LruCache<String, Bitmap>) {
        val bigBitmap: Array<Bitmap?> = arrayOfNulls(1)
        val canvas: Array<Canvas?> = arrayOfNulls(1)
        if (adapter != null) {
            val size = adapter.itemCount
            val height = intArrayOf(0)
            val paint = Paint()
            val iHeight = intArrayOf(0)

            // Iterate through all the views and create a bitmap.
            for (i in 0 until size) {
                // Every position from 0 to itemCount - 1 must already be cached under its index as
                // a string key, or this throws.
                val bitmap = bitmapCache.get(i.toString())!!
                // The total height is the sum of the item heights; for example, items of 100 and
                // 150 pixels give a 250-pixel bitmap.
                height[0] += bitmap.height
            }

            // Create the bitmap.
            if (bigBitmap[0] == null && height[0] > 0) {
                // The width comes from the RecyclerView's measured width, so the view must be
                // measured before this is called.
                bigBitmap[0] = Bitmap.createBitmap(view.measuredWidth, height[0], Bitmap.Config.ARGB_8888)
                canvas[0] = Canvas(bigBitmap[0]!!)
                // The white fill shows behind any transparent pixels in the cached item bitmaps.
                canvas[0]?.drawColor(Color.WHITE)
            }

            // Draw the views on to the bitmap.
            for (i in 0 until size) {
                val bitmap = bitmapCache.get(i.toString())
                // Each item is drawn directly below the previous one, starting at the running
                // offset from the top.
                canvas[0]?.drawBitmap(bitmap, 0f, iHeight[0].toFloat(), paint)
                iHeight[0] += bitmap!!.height
            }
            // The listener is not called when adapter is null.
            listener.onBitmapBack(bigBitmap[0])
        }

    }

}
