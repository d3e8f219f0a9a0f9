package com.elvavio.android.app

import android.content.Context
import com.lantabex.xiyou.android.greendao.DaoMaster
import com.lantabex.xiyou.android.greendao.DaoSession

/**
 * The app's local store (an SQLite file through greenDAO): the signed-in user, banner show
 * counts and launch records. It is null until the Application has called init.
 */
object DataStore {
    private const val DB_NAME = "xiyou.db"

    var daoSession: DaoSession? = null
        private set

    fun init(context: Context) {
        if (daoSession != null) return
        val helper = DaoMaster.DevOpenHelper(context.applicationContext, DB_NAME)
        daoSession = DaoMaster(helper.writableDb).newSession()
    }
}
