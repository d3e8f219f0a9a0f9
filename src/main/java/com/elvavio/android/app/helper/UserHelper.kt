/*
 * Keeps the logged-in user as the only row of the user table. save clears the table before
 * inserting, getUser reads the first row, and logged in means that row has a non-empty token.
 */
package com.elvavio.android.app.helper

import com.elvavio.android.app.DataStore
import com.elvavio.android.app.model.User

object UserHelper {
	private var user: User? = null
	private val userDao = DataStore.daoSession?.userDao

	fun setUser(user: User?) {
		UserHelper.user = user
	}

	fun getUser(): User? {
		var user: User? = null
		val users = userDao?.loadAll()
		if (!users.isNullOrEmpty()) {
			user = users!![0]
		}
		return user
	}

	fun isLogin() = !getUser()?.token.isNullOrEmpty()

	fun save(user: User) {
		userDao?.deleteAll()
		userDao?.insert(user)
	}

	fun logout() {
		userDao?.deleteAll()
	}
}
