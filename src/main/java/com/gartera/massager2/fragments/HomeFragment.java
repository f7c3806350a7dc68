/*
 * Home screen with buttons that open device search, open the history list, or recall the most
 * recent stored treatment, plus a Bluetooth status icon. ButterKnife binds the view fields in
 * onCreateView and releases them in onDestroyView. The history DAO is fetched in onViewCreated, so
 * the "last treatment" click depends on that having run first. That click reads the stored
 * sessions newest first and posts the newest createdTime on the default EventBus tagged
 * EVENT_SET_HISTORY; this class does not receive that event itself.
 */
package com.gartera.massager2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gartera.massager2.Constants;
import com.gartera.massager2.MassagerApp;
import com.gartera.massager2.R;
import com.gartera.massager2.activities.HistoryActivity;
import com.gartera.massager2.activities.SearchDevicesActivity;
import com.gartera.massager2.bean.HistoryBean;
import com.gartera.massager2.greendao.HistoryBeanDao;
import com.gartera.massager2.utils.MyEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";

    @BindView(R.id.btn_addDevice)
    Button btnAddDevice;
    @BindView(R.id.btn_history)
    Button btnHistory;
    @BindView(R.id.btn_lastTreatment)
    Button btnLastTreatment;
    @BindView(R.id.btn_bluetooth)
    ImageButton btnBluetooth;
    @BindView(R.id.container_top)
    RelativeLayout containerTop;
    @BindView(R.id.imageView)
    ImageView imageView;
    /**
     * Kept from ButterKnife.bind so onDestroyView can release the bound view fields together with
     * the view.
     */
    private Unbinder bind;
    private HistoryBeanDao historyDao;

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bind = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks can only arrive once the view exists, so fetching the DAO here is early enough
        // for the lastTreatment case.
        historyDao = MassagerApp.getHistoryDao(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }

    /**
     * btn_bluetooth is routed here but reaches the default branch, so tapping it does nothing.
     */
    @OnClick({R.id.btn_addDevice, R.id.btn_history, R.id.btn_lastTreatment, R.id.btn_bluetooth})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_addDevice:
                startActivity(new Intent(getActivity(), SearchDevicesActivity.class));
                break;
            case R.id.btn_lastTreatment:
                // Descending order on CreatedTime puts the newest session first; rows created at
                // 1000 and 2000 come back as [2000, 1000], so get(0) below is the 2000 row.
                List<HistoryBean> list = historyDao.queryBuilder().orderDesc(HistoryBeanDao.Properties.CreatedTime).build().list();
                // With an empty history table no event is posted.
                if (list != null && list.size() >= 1) {
                    EventBus.getDefault().post(new MyEvent(Constants.EVENT_SET_HISTORY, list.get(0).getCreatedTime()));
                }

                break;
            case R.id.btn_history:
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * true shows the connected icon, false the plain one; only the image changes.
     */
    public void setBluetoothBtn(boolean enable) {
        btnBluetooth.setImageResource(enable ? R.drawable.ic_bluetooth_connected_grey_300_24dp : R.drawable.ic_bluetooth_grey_700_24dp);
    }
}
