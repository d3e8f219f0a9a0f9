/*
 * Shows a list of uploaded files as swipeable pages, one UploadPreviewFragment per file, with a
 * save action that downloads the file on the current page. The list travels as a serializable
 * extra under KEY_DATA, and each element is passed to its fragment under the same key.
 */
package com.elvavio.android.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.app.framgent.UploadPreviewFragment
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.widget.AViewPager
import org.jetbrains.anko.bundleOf

class UploadPreviewActivity : BaseActivity() {

    companion object {
        /**
         * The activity argument serves only as the Intent context, and every UploadFile must be
         * serializable to travel as the extra.
         */
        fun start(activity: BaseActivity,uploadedFiles: java.util.ArrayList<UploadFile>) {
            val intent = Intent(activity,UploadPreviewActivity::class.java)
            intent.putExtra("KEY_DATA", uploadedFiles)
            ActivityUtils.startActivity(intent)
        }
    }

    lateinit var fragmentPagerAdapter: FragmentStatePagerAdapter
    val fragments = ArrayList<UploadPreviewFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AViewPager>(R.id.viewpager).setPagingEnabled(true)
        // A missing or wrongly typed extra gives null, which leaves the pager empty and makes the
        // save action pass a null resource.
        val uploadedFiles =
            intent.getSerializableExtra("KEY_DATA") as? ArrayList<UploadFile>
        StudentActionBarHelper.init(mThis,"预览","保存", View.OnClickListener {
            // currentItem indexes uploadedFiles directly, which matches the pages because the
            // fragments are built from that list in the same order.
            DialogHelper.showDownLoad(mThis,uploadedFiles?.get(findViewById<AViewPager>(R.id.viewpager).currentItem)?.uploadResource,false)
        })
        if (uploadedFiles != null) {
            for (uploadFile in uploadedFiles) {
                val fragment = UploadPreviewFragment()
                val bundle = bundleOf("KEY_DATA" to uploadFile)
                fragment.arguments = bundle
                fragments.add(fragment)
            }
        }

        // Pages come from the prebuilt fragments list, so getItem returns the same instance for a
        // given position every time it is called.
        fragmentPagerAdapter = object : FragmentStatePagerAdapter(
            supportFragmentManager
        ) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        findViewById<AViewPager>(R.id.viewpager).adapter = fragmentPagerAdapter
    }

    override fun onGetContentView(): Int = R.layout.activity_upload_preview
}
