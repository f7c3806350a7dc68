/*
 * Scans for BLE massager devices through a bound BluetoothService and lets the user connect or
 * disconnect them. Scanning starts only once coarse-location permission is held. The first grant
 * binds the service, and the connection callback installs the scan callback and starts a scan;
 * later refreshes call scanDevice directly. At scan start the callback lists devices already held
 * as GATT connections, then appends scan hits whose names pass a filter. Tapping an unconnected
 * row connects that device, up to Constants.MaxDeviceCount. Tapping a connected row drops it and
 * rescans. Once services are discovered, EVENT_CONNECTED is posted and the screen closes after a
 * 300 ms delay.
 */
package com.gartera.massager2.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartera.massager2.BluetoothService;
import com.gartera.massager2.Constants;
import com.gartera.massager2.R;
import com.gartera.massager2.utils.MyEvent;
import com.gartera.massager2.utils.ToastUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.ScanResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SearchDevicesActivity extends AppCompatActivity {

    private static final String TAG = "SearchDevices";
    @BindView(R.id.rcv)
    RecyclerView rcv;

    private MyAdapter adapter;

    /**
     * Backs the adapter and holds two kinds of entry: devices wrapped from existing GATT
     * connections, and filtered scan hits. It is cleared on refresh and on disconnect.
     */
    List<ScanResult> scanResults;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_refresh)
    ImageButton btnRefresh;
    @BindView(R.id.progress)
    ProgressBar progress;
    private BleManager bleManager;
    private Disposable subscribe;
    private ProgressDialog dialog;
    /**
     * Reset at each scan start to the number of GATT connections, and compared with MaxDeviceCount
     * before a connect is allowed.
     */
    private int connectedCount;
    private BluetoothService mBluetoothService;
    /**
     * Holds the bindService result; it is true as soon as binding is requested, even before
     * onServiceConnected arrives.
     */
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_devices);
        ButterKnife.bind(this);
        initView();
        connectedCount = 0;
        scanResults = new ArrayList<>();
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        rcv.setAdapter(adapter);

        searchDevices();

        btnRefresh.setOnClickListener(v -> {
            // Cleared before rescanning because onStartScan adds the connected devices again, and
            // keeping old entries would list them twice.
            scanResults.clear();
            adapter.notifyDataSetChanged();
            searchDevices();
        });
        // Flowable.timer emits once, so the list refreshes a single time 200 ms after creation;
        // the handle is kept so onDestroy can dispose it if it is still pending.
        subscribe = Flowable.timer(200, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    adapter.notifyDataSetChanged();
                });
    }

    private void searchDevices() {
        String[] normalPermissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        List<String> permissionDeniedList = new ArrayList<>();
        // Granted permissions go straight to onPermissionGranted, while denied ones are collected
        // and requested together.
        for (String permission : normalPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] denied = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            // Request code 12 must match the case handled in onRequestPermissionsResult, or the
            // grant would never start a scan.
            ActivityCompat.requestPermissions(this, denied, 12);
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                // Without a service the scan cannot start here; it begins in onServiceConnected
                // once the bind completes.
                if (mBluetoothService == null){
                    bindService();

                }else{
                    mBluetoothService.scanDevice();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning is cancelled before unbinding, while the service reference is still held. A
        // binding whose connection has not arrived yet is released too.
        if (mBluetoothService != null){
            mBluetoothService.cancelScan();
        }
        if (bound) {
            unbindService();
        }
        if (subscribe != null && !subscribe.isDisposed())
            subscribe.dispose();
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            // The callback is installed before scanDevice so that onStartScan and later events
            // already reach this screen.
            mBluetoothService.setScanCallback(callback);
            mBluetoothService.scanDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next permission grant bind again instead of calling
            // a dead service.
            mBluetoothService = null;
        }
    };
    private BluetoothService.Callback callback = new BluetoothService.Callback() {
        @Override
        public void onStartScan() {
            connectedCount = 0;
            Log.e(TAG, "onStartScan: ");
            progress.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.GONE);
            List<BluetoothGatt> gattList = mBluetoothService.getGattList();
            if (gattList != null){
                // Counts the live connections at scan start, for example two held GATTs give two.
                connectedCount = gattList.size();
                Log.e(TAG, "connectedCount: "+connectedCount );
                for (BluetoothGatt gatt : gattList) {
                    // Connected devices are wrapped as scan results so they appear first in the
                    // list and can be marked connected in onBindViewHolder.
                    scanResults.add(new ScanResult(gatt.getDevice()));
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScanning(ScanResult result) {
            Log.e(TAG, "onScanning: "+ result.getDevice().getName()+" "+result.getDevice().getBluetoothClass().toString()+result.getDevice().getAddress());
            // Unnamed devices are skipped before the name checks, since startsWith needs a
            // non-null name.
            if (result.getDevice().getName() != null){
                // Keeps only the exact name SUNMAS552 or names starting with DomasG; for example
                // DomasG7 is kept and Domas is dropped.
                if (TextUtils.equals(result.getDevice().getName(),"SUNMAS552") || result.getDevice().getName().startsWith("DomasG")) {
                    scanResults.add(result);
                    // Only the new last position is announced, so the rows already shown are not
                    // rebound.
                    adapter.notifyItemInserted(scanResults.size() - 1);
                }
            }

        }

        @Override
        public void onScanComplete() {
            progress.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
            Log.e(TAG, "onScanComplete: ");
        }

        @Override
        public void onConnecting() {
            // The dialog cannot be cancelled by the user; it closes on connect failure, on service
            // discovery, or when a connected row is tapped.
            dialog = new ProgressDialog(SearchDevicesActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("connecting");
            dialog.show();
        }

        @Override
        public void onConnectFail() {
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Uses the service as the toast's context.
            Toast.makeText(mBluetoothService, "Connect Failed", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "onConnectFail: ");
        }

        @Override
        public void onDisConnected() {
            Log.e(TAG, "onDisConnected: ");
        }

        @Override
        public void onServicesDiscovered() {
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            Log.e(TAG, "onServicesDiscovered: "+mBluetoothService.getName() );
            // Once services are discovered, start posts EVENT_CONNECTED and closes this screen.
            start();
        }
    };

    private void bindService() {
        Intent bindIntent = new Intent(this, BluetoothService.class);
        // Binding creates the service if needed, and the returned flag decides whether onDestroy
        // unbinds.
        bound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        unbindService(serviceConnection);
    }


    /**
     * Posts immediately, then finishes on the main thread 300 ms later; the timer's Disposable is
     * not kept, so onDestroy does not cancel it.
     */
    private void start() {
        EventBus.getDefault().post(new MyEvent(Constants.EVENT_CONNECTED));
        Flowable.timer(300,TimeUnit.MILLISECONDS,Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> finish());

    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(SearchDevicesActivity.this).inflate(R.layout.item_bluetooth_devices, viewGroup, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            ScanResult result = scanResults.get(position);
            String name = result.getDevice().getName();
            // Any non-empty name is displayed as Eliking552, and a missing one as unknown device;
            // for example DomasG7 shows Eliking552.
            holder.tv_name.setText(TextUtils.isEmpty(name) ? "unknown device" : "Eliking552");
            holder.tv_mac.setText(result.getDevice().getAddress());
            boolean connected = false;
            List<BluetoothGatt> gattList = mBluetoothService.getGattList();
            if (gattList != null){
                for (BluetoothGatt gatt : gattList) {
                    // Devices are matched to connections by MAC address.
                    if (TextUtils.equals(result.getDevice().getAddress(),gatt.getDevice().getAddress())){
                        holder.tv_status.setText("connected");
                        connected = true;
                        break;
                    }
                }
                if (!connected){
                    // The status is cleared explicitly because recycled holders may still show
                    // connected from an earlier row.
                    holder.tv_status.setText("");
                }
            }
            else {
                holder.tv_status.setText("");
            }
            // Chooses the row's tap action from its connection state, computed just above.
            if (!connected)
                holder.itemView.setOnClickListener(v -> {
                    runOnUiThread(() -> {
                        Log.e(TAG, "onBindViewHolder: "+connectedCount );
                        // connectedCount is the value from the last onStartScan, so connections
                        // made since then are not counted until the next scan.
                        if (connectedCount < Constants.MaxDeviceCount){
                            if (mBluetoothService != null){
                                mBluetoothService.cancelScan();
                                // Scanning is stopped before connecting, and the position captured
                                // at bind time selects the device.
                                mBluetoothService.connectDevice(scanResults.get(position));
                                notifyDataSetChanged();
                            }
                        }else{
                            ToastUtil.showToast(SearchDevicesActivity.this,"Please cancel the connection of a device first");
                        }
                    });
                });
            else
                // Tapping a connected device disconnects it and rescans
                holder.itemView.setOnClickListener( view -> {
                    runOnUiThread(() -> {
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        mBluetoothService.cancelScan();
                        // The connection is dropped by address, then the list is emptied and
                        // searchDevices runs, which checks the permission again before rescanning.
                        mBluetoothService.removeGatt(scanResults.get(position).getDevice().getAddress());
                        scanResults.clear();
                        notifyDataSetChanged();
                        searchDevices();
                    });
                });
        }


        @Override
        public int getItemCount() {
            return scanResults.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tv_mac;
            TextView tv_name;
            TextView tv_status;

            public Holder(View itemView) {
                super(itemView);
                tv_mac = itemView.findViewById(R.id.text_device_mac);
                tv_name = itemView.findViewById(R.id.text_device_name);
                tv_status = itemView.findViewById(R.id.text_status);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 12 is handled; each granted entry is passed by index, and denied
        // entries are ignored, so no scan starts for them.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
        }
    }
    /**
     * Hides the progress bar and shows refresh until onStartScan swaps them, and clears the
     * activity title so only the toolbar title shows.
     */
    private void initView() {
        toolbar.setNavigationIcon(R.drawable.fanhui);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        progress.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
        setTitle(null);
        toolbar.setTitle("Connect Device");
        toolbar.setTitleTextColor(Color.WHITE);
    }
}
