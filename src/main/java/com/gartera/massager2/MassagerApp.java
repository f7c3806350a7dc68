/*
 * Builds shared objects once at process start and hands them to screens through accessors that
 * cast the application context to this class: a BLE manager, an RxBleClient, and a greenDAO
 * session whose HistoryBean DAO serves the history screen. It also keeps the current massage mode
 * as a type and code pair in shared preferences. The static getters read fields that onCreate
 * fills, and Android runs onCreate before any activity starts.
 */
package com.gartera.massager2;

import android.app.Application;
import android.content.Context;

import com.gartera.massager2.greendao.DaoMaster;
import com.gartera.massager2.greendao.DaoSession;
import com.gartera.massager2.greendao.HistoryBeanDao;
import com.gartera.massager2.utils.SPUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.utils.BleLog;
import com.polidea.rxandroidble.RxBleClient;

import org.greenrobot.greendao.database.Database;

public class MassagerApp extends Application{
    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

    private HistoryBeanDao historyBeanDao;
    RxBleClient rxBleClient;

    private BleManager bleManager;
    public static HistoryBeanDao getHistoryDao(Context context){
        MassagerApp applicationContext = (MassagerApp) context.getApplicationContext();
        return applicationContext.historyBeanDao;
    }
    /**
     * Creates a manager lazily if none exists yet, although onCreate already assigns one.
     */
    public BleManager getBleManager() {
        if (bleManager == null){
            bleManager = new BleManager(this);
        }
        return bleManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = new BleManager(this);
        BleLog.isPrint = true;
        rxBleClient = RxBleClient.create(this);
        setDataBase();
    }
    public static RxBleClient getRxBleClient(Context context){
        MassagerApp applicationContext = (MassagerApp) context.getApplicationContext();
        return applicationContext.rxBleClient;
    }
    private void setDataBase() {

        // Opens the database with greenDAO's development helper, which drops and recreates tables
        // on a schema upgrade.
        DaoMaster.DevOpenHelper myGreenOpenHelper = new  DaoMaster.DevOpenHelper(MassagerApp.this,"database_name");
        Database mDatabase = myGreenOpenHelper.getWritableDb();
        DaoMaster mDaoMaster = new DaoMaster(mDatabase);
        DaoSession session = mDaoMaster.newSession();
        historyBeanDao = session.getHistoryBeanDao();
    }
    /**
     * Type and code are written under two separate keys, so getMassageParam must read both to
     * rebuild the pair.
     */
    public static void setMassageParam(Context context, int type,int code){
        SPUtils.set(context, "SP_CURRENT_MODE_TYPE", type);
        SPUtils.set(context, "SP_CURRENT_MODE_CODE", code);
    }
    public static int[] getMassageParam(Context context){
        // -1 is the fallback passed for each key, so an unset mode reads back as {-1, -1}.
        int mode_type = (int) SPUtils.get(context, "SP_CURRENT_MODE_TYPE", -1);
        int mode_code = (int) SPUtils.get(context, "SP_CURRENT_MODE_CODE", -1);
        return new int[]{mode_type,mode_code};
    }
}
