/*
 * Inflates a plain layout and, once the view exists, copies two text fields of the Company
 * argument into it. The binding runs in onViewCreated because it needs the inflated views.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Company
import com.jalsatix.android.bindTextView

/**
 * The "公司介绍" tab of CompanyDetailActivity: the description and address of the company passed
 * in the "company" argument.
 */
class CompanyInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_company_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, or a value that is not a Company, the views keep the layout's own
        // text.
        val company = arguments?.get("company") as? Company ?: return
        company.bizDescription.bindTextView(view.findViewById<TextView>(R.id.description))
        company.bizAddress.bindTextView(view.findViewById<TextView>(R.id.address))
    }
}
