/*
 * Hosts the app's four-tab screen and ties Bluetooth, stored history and events together. onCreate
 * binds BluetoothService, registers for EventBus and builds a pager whose pages are kept in
 * fields; a connect event then starts notifications whose bytes are turned into text and fanned
 * out to registered listeners. Other EventBus messages switch tabs and, after short timers, push a
 * stored HistoryBean or a mode reset into the pages, while the disconnect callback resets the
 * pages and returns to the first tab. Touch events are also fanned out to registered listeners
 * before normal dispatch.
 */
package com.gartera.massager2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;

import com.gartera.massager2.bean.HistoryBean;
import com.gartera.massager2.custom.BottomNavigationViewEx;
import com.gartera.massager2.custom.NoScrollViewPager;
import com.gartera.massager2.fragments.AboutFragment;
import com.gartera.massager2.fragments.HomeFragment;
import com.gartera.massager2.fragments.StartFragment;
import com.gartera.massager2.fragments.TreatmentFragment;
import com.gartera.massager2.greendao.HistoryBeanDao;
import com.gartera.massager2.utils.DpUtil;
import com.gartera.massager2.utils.MyEvent;
import com.gartera.massager2.utils.ToastUtil;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.ConnectException;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 20;

    @BindView(R.id.viewpager)
    NoScrollViewPager viewpager;
    @BindView(R.id.container)
    ConstraintLayout container;
    @BindView(R.id.bnv)
    BottomNavigationViewEx bnv;


    private StartFragment startFragment;
    private HomeFragment homeFragment;
    private TreatmentFragment treatmentFragment;

    /**
     * Listeners are called in registration order; a listener added twice is called twice, and one
     * remove call drops only its first copy.
     */
    private ArrayList<BLENotifyListener> bleNotifyListeners = new ArrayList<>();
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    public interface MyTouchListener{
        void onTouchEvent(MotionEvent ev);
    }

    public interface BLENotifyListener{
        void onNotify(String data);
    }

    public void registerMyTouchListener(MyTouchListener myTouchListener){
        myTouchListeners.add(myTouchListener);
    }

    public void registerNotifyListener(BLENotifyListener listener){
        bleNotifyListeners.add(listener);
    }

    public void unRegisterNotifyListener(BLENotifyListener listener){
        bleNotifyListeners.remove(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener myTouchListener){
        myTouchListeners.remove(myTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each touch before the view hierarchy does; the return
        // value still comes from normal dispatch, so listeners cannot consume events.
        for (MyTouchListener listener : myTouchListeners) {
            if (listener !=null){
                listener.onTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Index of the shown page, 0 to 3; it is saved under "lastTab" and indexes the menu-id array
     * when restored.
     */
    private int currentTab = 0;
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected.
     */
    private BluetoothService mBluetoothService;
    private boolean ifConnected;
    private HistoryBeanDao historyDao;
    private final CompositeDisposable timers = new CompositeDisposable();

    /**
     * EventBus delivers these on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyEvent event) {
        switch (event.getEventId()) {
            case Constants.EVENT_SCAN_DEVICES://扫描到设备
                break;

            case Constants.EVENT_CONNECTED://连接上设备
                deviceConnected();
                jumpTab(1);
                break;
            case Constants.EVENT_START_TREATMENT://开始治疗
                jumpTab(2);
                break;
            case Constants.EVENT_SET_HISTORY://设置历史按摩
                // Timers fire on a new thread, and observeOn hands each callback to the main
                // thread, where jumpTab and the fragments are touched.
                timers.add(Flowable.timer(500, TimeUnit.MILLISECONDS, Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // The tab switch happens 500 ms after the event, and the mode
                            // parameters and page data are applied 600 ms after that, 1100 ms in
                            // all.
                            jumpTab(2);
                            long createdTime = event.getCreatedTime();
                            // createdTime is the key column, so at most one row matches; the code
                            // takes the first element and expects it to exist.
                            HistoryBean historyBean = historyDao.queryBuilder().where(HistoryBeanDao.Properties.CreatedTime.eq(createdTime)).list().get(0);
                            timers.add(Flowable.timer(600, TimeUnit.MILLISECONDS, Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(aLong1 -> {
                                        Log.e(TAG, "onMessageEvent: " + historyBean);
                                        // The saved family and type are stored through MassagerApp
                                        // before startFragment and treatmentFragment are updated.
                                        MassagerApp.setMassageParam(this,historyBean.getMassageFamily(),historyBean.getMassageType());
                                        startFragment.setData(historyBean);
                                        treatmentFragment.setMode();
                                    }));
                        }));

                break;
            case Constants.EVENT_SET_MODE://模式设置完成
                // Same 600 ms delay as the history path before the start page's mode is reset.
                timers.add(Flowable.timer(600, TimeUnit.MILLISECONDS, Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong1 -> {
                            startFragment.resetMode();
                        }));
                break;
        }
    }

    private void jumpTab(int tab){
        // The menu item and the pager are updated separately here; tab must lie in 0 to 3, the
        // menu's item range.
        bnv.getMenu().getItem(tab).setChecked(true);
        currentTab = tab;
        selectTab();
    }

    private void deviceConnected() {
        // The home page gets the service's own connection state, while ifConnected is set true
        // unconditionally.
        homeFragment.setBluetoothBtn(mBluetoothService.ifConnected());
        ifConnected = true;
        Log.e(TAG, "deviceConnected:  notify" );
        mBluetoothService.notify(Constants.UUID_SERVICE,Constants.UUID_NOTIFY, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                StringBuilder stringBuilder = new StringBuilder();
                // Each byte is cast to a char on its own, so ASCII replies such as 'O','K' become
                // "OK"; a byte of 0x80 or above becomes a char from U+FF80 up through sign
                // extension, not a decoded UTF-8 character.
                for (byte v : value) {
                    stringBuilder.append((char) v);
                }
                // Every listener gets the same string, in registration order.
                for (BLENotifyListener bleNotifyListener : bleNotifyListeners) {
                    bleNotifyListener.onNotify(stringBuilder.toString());
                }
            }

            @Override
            public void onFailure(BleException exception) {
                Log.e(TAG, "Notify Failure: " + exception.getDescription());
            }
        });
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to BluetoothService.BluetoothBinder to reach the service, and the
            // connect callback is installed here, so disconnects are reported only after binding
            // completes.
            Log.e(TAG, "onServiceConnected: " );
            // 获取蓝牙Service
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();

            // 给蓝牙Service设置连接回调
            mBluetoothService.setConnectCallback(callback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; getBluetoothService returns null until the service is
            // bound again.
            mBluetoothService = null;
        }
    };

    private void bindService() {
        Intent bindIntent = new Intent(this, BluetoothService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection arrives later
        // through serviceConnection, not while onCreate is still running.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService(){
        unbindService(serviceConnection);
    }


    private BluetoothService.ConnectCallback callback = new BluetoothService.ConnectCallback() {


        @Override
        public void onDisConnected(ConnectException e) {
            // On disconnect the home button, start page and tab all go back to their first state,
            // and the dropped GATT is passed to the service's removeGatt.
            Log.e(TAG, "onDisConnected: 设备蓝牙连接断开" + e.getBluetoothGatt().getDevice().getAddress());
            ToastUtil.showToast(MainActivity.this, "disconnected");
            ifConnected = false;
            homeFragment.setBluetoothBtn(mBluetoothService.ifConnected());
            startFragment.reset();
            mBluetoothService.removeGatt(e.getBluetoothGatt());
            jumpTab(0);
        }

    };

    public BluetoothService getBluetoothService() {
        // May return null when called before the service connection arrives.
        Log.e(TAG, "getBluetoothService: " + mBluetoothService);
        return mBluetoothService;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a bound service can be told to close; the unbind and the EventBus unregister run
        // either way, matching the bind and register done in onCreate.
        if (mBluetoothService != null) {
            mBluetoothService.closeConnect();
        }
        unbindService();
        EventBus.getDefault().unregister(this);
        // Pending history and mode timers would otherwise touch this destroyed screen.
        timers.dispose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Binding and registering happen before the Bluetooth check below, so the early finish()
        // path still relies on onDestroy to undo them.
        bindService();

        // The calendar theme is installed before the pager and its pages are created.
        initCalendar();

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // With four pages, a limit of 4 keeps every page resident, so the fragment fields keep
        // pointing at live pages while other tabs show.
        viewpager.setOffscreenPageLimit(4);
        viewpager.setAdapter(mSectionsPagerAdapter);

        historyDao = MassagerApp.getHistoryDao(this);

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("lastTab");
            // The navigation listener is not set until initView, so this only checks the restored
            // item; selectTab below moves the pager to it.
            bnv.setSelectedItemId(new int[]{R.id.navigation_0, R.id.navigation_1, R.id.navigation_2, R.id.navigation_3}[currentTab]);
        }
        initView();
        selectTab();

        //判断当前设备是否有蓝牙功能
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null when the device has no Bluetooth, and the screen then
        // closes at once.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Device not support bluetooth", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //判断当前设备是否打开蓝牙功能
        assert mBluetoothAdapter != null;
        if (!mBluetoothAdapter.isEnabled()) {
            //若未打开，则打开
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back through onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //根据请求码来识别操作
        if (requestCode == REQUEST_ENABLE_BT) {
            //如果操作成功，返回的结果码为不为0
            if (resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED from the enable prompt closes the screen, while RESULT_OK only
                // shows a confirmation.
                Toast.makeText(this, "Turn on Bluetooth failure. Eliking needs to open Bluetooth to work", Toast.LENGTH_SHORT).show();
                Flowable.timer(500, TimeUnit.MILLISECONDS, Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> finish());
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, R.string.bluetooth_enable, Toast.LENGTH_SHORT).show();//提示蓝牙已开启
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the super call, under the key that onCreate reads back.
        outState.putInt("lastTab", currentTab);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        bnv.setTextVisibility(false);
        bnv.enableShiftingMode(false);
        bnv.enableItemShiftingMode(false);
        bnv.enableAnimation(false);
        bnv.setIconSize(32, 32);
        bnv.setItemHeight(DpUtil.dp2px(this, 48));
        // Each menu id maps to its page index 0 to 3; an unknown id returns false, so that item is
        // not shown as selected.
        bnv.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_0:
                    currentTab = 0;
                    selectTab();
                    return true;
                case R.id.navigation_1:
                    currentTab = 1;
                    selectTab();
                    return true;
                case R.id.navigation_2:
                    currentTab = 2;
                    selectTab();
                    return true;
                case R.id.navigation_3:
                    currentTab = 3;
                    selectTab();
                    return true;
            }
            return false;
        });
    }

    private void selectTab() {
        // The only place the pager changes page; jumpTab, the restore path and the menu listener
        // all go through it.
        viewpager.setCurrentItem(currentTab);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored after a recreation skip getItem, so their fields are filled here too.
        if (fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        } else if (fragment instanceof TreatmentFragment) {
            treatmentFragment = (TreatmentFragment) fragment;
        } else if (fragment instanceof StartFragment) {
            startFragment = (StartFragment) fragment;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow the menu order, and the created pages are also kept in fields so
            // events can reach them; AboutFragment is not kept.
            if (position == 0) {
                homeFragment = new HomeFragment();
                return homeFragment;
            } else if (position == 1) {
                treatmentFragment = new TreatmentFragment();
                return treatmentFragment;
            } else if (position == 2) {
                startFragment = new StartFragment();
                return startFragment;
            } else if (position == 3) {
                return new AboutFragment();
            }
            // getCount caps positions at 3, so this null return lies outside the pager's range.
            return null;
        }

        @Override
        public int getCount() {
            // Must match the four menu ids and the four-entry array used when restoring the tab.
            return 4;
        }
    }

    private void initCalendar() {
        // The colors are read once and captured by the theme's methods.
        final int primaryColor = getResources().getColor(R.color.colorPrimary);
        final int selectedDateColor = getResources().getColor(R.color.selectedDateColor);
        final int datebackground = getResources().getColor(R.color.datebackground);
        DPTheme dpTheme = new DPTheme() {
            @Override
            public int colorBG() {
                return primaryColor;
            }

            @Override
            public int colorBGCircle() {
                return selectedDateColor;//点击选中
            }

            @Override
            public int colorTitleBG() {
                return primaryColor;
            }

            @Override
            public int colorTitle() {
                return Color.WHITE;
            }

            @Override
            public int colorToday() {
                return Color.GRAY;   //当天外框
            }

            @Override
            public int colorG() {
                return Color.WHITE;
            }

            @Override
            public int colorF() {
                return Color.WHITE;
            }

            @Override
            public int colorWeekend() {
                return Color.WHITE;
            }

            @Override
            public int colorHoliday() {
                return Color.WHITE;
            }
        };
        // The theme is handed to the shared DPTManager instance returned by getInstance.
        DPTManager.getInstance().initCalendar(dpTheme);
    }


}
