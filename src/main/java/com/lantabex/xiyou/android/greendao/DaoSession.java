/*
 * Builds one session over the database. For each of the three DAOs it clones the config from the
 * master's shared map, gives the clone an identity scope of the requested type, builds the DAO on
 * that clone, and registers the DAO under its entity class. Each session owns cloned configs, so
 * clear() empties only this session's identity scopes and leaves other sessions built from the
 * same map alone.
 */
package com.lantabex.xiyou.android.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.elvavio.android.app.model.AdvShowCount;
import com.elvavio.android.app.model.LaunchAppFirstTimeInfo;
import com.elvavio.android.app.model.User;

/**
 * Holds the DAOs of one session on the database, in the form greenDAO's generator gives.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig advShowCountDaoConfig;
    private final DaoConfig launchAppFirstTimeInfoDaoConfig;

    private final UserDao userDao;
    private final AdvShowCountDao advShowCountDao;
    private final LaunchAppFirstTimeInfoDao launchAppFirstTimeInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope per session. A missing map entry here
        // fails with a NullPointerException, so the map must come from a master that registered
        // all three DAO classes.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        advShowCountDaoConfig = daoConfigMap.get(AdvShowCountDao.class).clone();
        advShowCountDaoConfig.initIdentityScope(type);

        launchAppFirstTimeInfoDaoConfig = daoConfigMap.get(LaunchAppFirstTimeInfoDao.class).clone();
        launchAppFirstTimeInfoDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        advShowCountDao = new AdvShowCountDao(advShowCountDaoConfig, this);
        launchAppFirstTimeInfoDao = new LaunchAppFirstTimeInfoDao(launchAppFirstTimeInfoDaoConfig, this);

        registerDao(User.class, userDao);
        registerDao(AdvShowCount.class, advShowCountDao);
        registerDao(LaunchAppFirstTimeInfo.class, launchAppFirstTimeInfoDao);
    }

    /**
     * Empties each DAO's identity scope, so later loads rebuild entities from rows instead of
     * returning objects already held by the session.
     */
    public void clear() {
        userDaoConfig.clearIdentityScope();
        advShowCountDaoConfig.clearIdentityScope();
        launchAppFirstTimeInfoDaoConfig.clearIdentityScope();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public AdvShowCountDao getAdvShowCountDao() {
        return advShowCountDao;
    }

    public LaunchAppFirstTimeInfoDao getLaunchAppFirstTimeInfoDao() {
        return launchAppFirstTimeInfoDao;
    }

}
