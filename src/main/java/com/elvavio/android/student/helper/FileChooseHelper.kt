/*
 * Launches a file picker that accepts only the given extensions, and reads the picked path back
 * from the result Intent, which returns to the activity under REQUEST_CODE. showBottomSheet lets
 * the user choose between a picture action and a document action.
 */
package com.elvavio.android.student.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView
import com.kennyc.bottomsheet.BottomSheet
import com.nbsp.materialfilepicker.MaterialFilePicker
import com.nbsp.materialfilepicker.ui.FilePickerActivity
import com.lantabex.android.xiyou.R
import com.elvavio.android.student.util.onClick
import java.util.regex.Pattern

object FileChooseHelper {

    const val REQUEST_CODE = 18728

    fun start(activity: Activity?, fileTypes: String = "txt|doc|docx|pdf") {
        if (activity == null) return

        MaterialFilePicker()
            .withActivity(activity)
            .withRequestCode(REQUEST_CODE)
            .withFilter(Pattern.compile(".*\\.($fileTypes)$"))
            .start()
    }

    fun getFilePath(data: Intent): String {
        // Throws if the result carries no path extra.
        return data.getStringExtra(FilePickerActivity.RESULT_FILE_PATH)!!
    }

    fun showBottomSheet(mContext: Context, onClickPicture: () -> Unit, onClickDoc: () -> Unit) {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_picture_or_document, null)
        val sheet = BottomSheet.Builder(mContext, R.style.MyBottomSheetStyle)
                .setView(view)
                .create()
        sheet.show()

        view.findViewById<TextView>(R.id.pickPicture).onClick {
            onClickPicture()
            sheet.dismiss()
        }
        view.findViewById<TextView>(R.id.pickDoc).onClick {
            onClickDoc()
            sheet.dismiss()
        }
    }
}
