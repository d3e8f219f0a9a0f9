/*
 * Reuses the organization contacts fragment, but loads contacts through the task contacts request.
 */
package com.lantabex.android.xiyou.student

import com.lantabex.android.xiyou.teacher.ContactNode
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import retrofit2.Call

class StudentTaskContactsFragment : StudentOrganizationContactsFragment() {
    override fun getRequest(node: ContactNode?): Call<Result<List<ContactNode>>> {
        // A null node sends a null id.
        return Si.service.getTaskContacts(node?.id)
    }
}
