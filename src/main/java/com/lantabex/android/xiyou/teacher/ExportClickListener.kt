/*
 * Handles the export button of the statistics screen. When the activity allows export, it shows a
 * bottom sheet whose JPEG option captures the whole list as one image and saves it to the public
 * DCIM directory. The capture reuses the activity's bitmap cache, which row runnables fill per
 * adapter position. So the option first checks that every row is cached, then shows a progress bar
 * and waits before taking the screenshot.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Environment
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.kennyc.bottomsheet.BottomSheet
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.teacher.util.TeacherActionBarUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ExportClickListener constructor(
    private val activity: StatisticsActivity
) : TeacherActionBarUtil.OnBtnClickListener {
    @SuppressLint("InflateParams")
    override fun onClick(btn: View) {
        // When canExport is false the click does nothing.
        if (activity.canExport) {
            val view = LayoutInflater.from(activity.mThis).inflate(R.layout.layout_export_statistics_sheet, null)
            val sheet = BottomSheet.Builder(activity.mThis, R.style.MyBottomSheetStyle)
                    .setView(view)
                    .create()
            sheet.show()
            view.findViewById<View>(R.id.jpeg)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        sheet.dismiss()
                        // The cache holds one bitmap per adapter position, so a size that differs
                        // from the item count means some rows have no snapshot yet, and scrollAll
                        // is called first.
                        if (activity.bitmapCache.size != activity.adapter!!.itemCount) {
                            activity.scrollAll()
                        }
                        ProgressBarHelper.show(activity.mThis)
                        // The screenshot is taken two seconds later through the RecyclerView's
                        // message queue, after any scrolling above.
                        activity.recyclerView!!.postDelayed({
                            ScreenshotUtil.getScreenshotFromRecyclerView(activity.recyclerView!!, activity.adapter, object : ScreenshotUtil.OnBitmapBackListener {
                                override fun onBitmapBack(bitmap: Bitmap?) {
                                    // The file name is built from the current range label text, so
                                    // exporting the same range again overwrites the earlier file.
                                    val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/习柚报表-" + activity.rangeText!!.text.toString() + ".jpg"
                                    var fos: FileOutputStream? = null
                                    try {
                                        val file = File(filePath)
                                        fos = FileOutputStream(file)
                                        // Written as JPEG at quality 100; nothing is written when
                                        // bitmap is null.
                                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                                        ToastUtils.showShort("保存图片至手机成功")
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        ToastUtils.showShort("保存失败,请重试")
                                    } finally {
                                        // The stream is flushed and closed whether or not writing
                                        // failed, and close errors are only logged.
                                        try {
                                            fos?.flush()
                                            fos?.close()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Runs after either the success toast or the failure toast.
                                    ProgressBarHelper.dismiss(activity.mThis)
                                }
                            }, activity.bitmapCache)
                        }, 2000L)
                    }
                })
            view.findViewById<View>(R.id.pdf)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                    }
                })
            view.findViewById<View>(R.id.cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        sheet.dismiss()
                    }
                })
        }
    }
}
