/*
 * Holds the greenDAO session for a single entity type, HistoryBean, over one Database, exposing
 * its DAO.
 */
package com.gartera.massager2.greendao;

import com.gartera.massager2.bean.HistoryBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final HistoryBeanDao historyBeanDao;

    private final DaoConfig historyBeanDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {

        super(db);

        // Cloning gives this session its own identity scope instead of sharing the map entry's
        // config with other sessions.
        historyBeanDaoConfig = daoConfigMap.get(HistoryBeanDao.class).clone();
        historyBeanDaoConfig.initIdentityScope(type);

        historyBeanDao = new HistoryBeanDao(historyBeanDaoConfig, this);

        // Registration lets the session's generic insert, load and query calls route HistoryBean
        // to this DAO.
        registerDao(HistoryBean.class, historyBeanDao);
    }

    public void clear() {
        // Empties only this session's cached HistoryBean instances; database rows stay.
        historyBeanDaoConfig.clearIdentityScope();
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

}
