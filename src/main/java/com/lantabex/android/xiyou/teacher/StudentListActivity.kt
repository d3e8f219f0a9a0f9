/*
 * Lists the students passed in the "students" extra, using StudentAdapter in a vertical
 * LinearLayoutManager.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class StudentListActivity: BaseActivity() {
    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_list)
        TeacherActionBarUtil.init(this, R.string.practice_student)
        // If the extra is missing or not an ArrayList, the cast throws and the activity finishes
        // before any view is set up. Because of type erasure, the element type is not checked
        // here.
        val list = try {
            intent.getSerializableExtra("students") as ArrayList<Student>
        } catch (e: Exception) {
            finish()
            return
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = StudentAdapter(R.layout.layout_student_item)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewData(list)
    }
}
