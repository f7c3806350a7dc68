/*
 * Treatment control screen: the user picks a mode, a duration in minutes on the SeekBar and a
 * power level from 1 to 20, and the fragment drives a Bluetooth massager with AT-style text
 * commands through the host's BluetoothService. The start button toggles between running and
 * paused. Starting from idle stores a HistoryBean row, pushes mode, clock, strength and power-on
 * commands, and starts a one-second on-screen countdown. Pausing sends AT+QPOWP=0 and stops the
 * ticker, and resuming reuses the remaining seconds kept in time. flag_started, flag_paused, time,
 * power and currentMode are shared across all these paths. The host must be MainActivity, since
 * onAttach, onViewCreated and send cast to it.
 */
package com.gartera.massager2.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gartera.massager2.BluetoothService;
import com.gartera.massager2.Constants;
import com.gartera.massager2.MainActivity;
import com.gartera.massager2.MassagerApp;
import com.gartera.massager2.R;
import com.gartera.massager2.activities.HistoryActivity;
import com.gartera.massager2.activities.SelectModeActivity;
import com.gartera.massager2.bean.HistoryBean;
import com.gartera.massager2.greendao.HistoryBeanDao;
import com.gartera.massager2.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class StartFragment extends Fragment implements MainActivity.BLENotifyListener {

    private static final String TAG = "StartFragment";
    @BindView(R.id.img_mode)
    ImageView imgMode;
    @BindView(R.id.text_mode)
    TextView textMode;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.progress_time)
    SeekBar progressTime;
    @BindView(R.id.text_remain_time)
    TextView textRemainTime;
    @BindView(R.id.text_power)
    TextView textPower;
    @BindView(R.id.btn_start)
    ImageView btnStart;
    private Unbinder bind;
    /**
     * Taken from the host in onAttach; send and the start click fetch it again if it is still
     * null.
     */
    private BluetoothService mBluetoothService;
    /**
     * Handle to the running one-second ticker; it stays null until the first countDown.
     */
    private Disposable subscribeCountDown;
    /**
     * Index into Constants.modePics and modeStrings; the device mode number sent is this plus one.
     */
    private int currentMode;
    /**
     * Strength sent as AT+CSTR; the click handlers keep it between 1 and 20.
     */
    private int power;
    private HistoryBeanDao historyDao;
    private boolean flag_started;
    /**
     * Set by a pause, so the next start resumes without inserting another history row.
     */
    private boolean flag_paused;
    /**
     * Month and day are not zero-padded in the stored date string.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Seconds; set from SeekBar minutes times 60, then overwritten on each tick with the seconds
     * left, so a resume continues from the pause point.
     */
    private int time;
    private int countDownLength = 0;
    private int countDownElapsed = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity is MainActivity.
        mBluetoothService = ((MainActivity) context).getBluetoothService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        bind = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }

    /**
     * Restores a stored session; the mode is applied only for family 2, the family that
     * onActivityResult stores for modes chosen on this screen.
     */
    public void setData(HistoryBean bean) {
        if (bean.getMassageFamily() == 2) {
            currentMode = bean.getMassageType();
            setMode();
        }
        setProgressTime(bean.getDurationTime());
        // A programmatic setProgress fires onProgressChanged, which updates the label, but not
        // onStopTrackingTouch, hence the explicit setProgressTime call above.
        progressTime.setProgress(bean.getDurationTime());
        power = bean.getLevel();
        setPower();
    }


    /**
     * Returns the UI and state to the defaults (mode 0, 20 minutes, power 1, stopped) without
     * sending any device command.
     */
    public void reset() {
        currentMode = 0;
        Glide.with(getActivity()).load(Constants.modePics[currentMode]).into(imgMode);
        textMode.setText(Constants.modeStrings[currentMode]);
        time = 20 * 60;
        progressTime.setProgress(20);
        power = 1;
        textPower.setText(String.valueOf(power));
        flag_started = false;
        flag_paused = false;
        btnStart.setImageResource(R.mipmap.kaishi);
        stopCountDown();
        // Shows "00 min 00 s".
        textRemainTime.setText(secondString(0));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).registerNotifyListener(this);

        textPower.setText(String.valueOf(power));
        flag_started = false;
        flag_paused = false;
        btnStart.setImageResource(R.mipmap.kaishi);
        // 1200 seconds matches the 20-minute default used by reset.
        time = 20 * 60;
        power = 1;
        textPower.setText(String.valueOf(power));

        historyDao = MassagerApp.getHistoryDao(getActivity());
        // throttleFirst drops further taps within one second of an accepted tap, so a double tap
        // cannot start and then immediately pause.
        RxView.clicks(btnStart).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(o -> {
                    if (mBluetoothService == null) {
                        mBluetoothService = ((MainActivity) getActivity()).getBluetoothService();
                    }
                    if (!mBluetoothService.ifConnected()) {
                        ToastUtil.showToast(getActivity(), "no device connected");
                    } else {
                        startTreatment();
                    }
                }
        );
        progressTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live; time only changes when the touch is released.
                textTime.setText(String.format("%s min", String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Applying the value on release means a running session restarts once per drag,
                // not once per step.
                setProgressTime(progress);
            }
        });
    }

    /**
     * Converts minutes to seconds, e.g. 15 gives 900; while running it also switches the output
     * off, resends all settings and restarts the countdown at the new full length.
     */
    private void setProgressTime(int progress) {
        time = progress * 60;
        if (flag_started) {
            send("AT+QPOWP=0");
            setStartAttrs();
            countDown(time);
        }
    }

    private void stopTreatment() {
        flag_started = false;
        // The next start is a new session of the chosen duration.
        flag_paused = false;
        // flag_started is already false here, so this only resets time and does not restart the
        // device.
        setProgressTime(progressTime.getProgress());
        btnStart.setImageResource(R.mipmap.kaishi);
        send("AT+QPOWP=0");
        stopCountDown();
    }


    private void startTreatment() {
        if (!flag_started) {   //暂停的话再次开始不用插入数据库，用时间开始倒计时就行了
            Log.e("aaa", "startTreatment: ");

            // The commands go out asynchronously over about 80 ms, while the countdown below
            // starts at once.
            setStartAttrs();
            if (!flag_paused) {
                long createdTime = System.currentTimeMillis();
                // Stored in whole minutes, e.g. 900 seconds gives 15.
                int duration = time / 60;
                int pain = 0;
                // param[0] is the massage family and param[1] the type, as stored in MassagerApp.
                int[] param = MassagerApp.getMassageParam(getActivity());
                int level = power;
                String date = dateFormat.format(createdTime);
                HistoryBean historyBean = new HistoryBean(createdTime, duration, pain, param[0], param[1], level, date);
                historyDao.insert(historyBean);
            }
            countDown(time);
        } else {
            // Pause path: the output stops, and time keeps the seconds left for the next start.
            send("AT+QPOWP=0");
            flag_paused = true;
            stopCountDown();
        }
        // Toggled after either branch; the zanting image shows while running and kaishi while
        // stopped or paused.
        flag_started = !flag_started;
        btnStart.setImageResource(flag_started ? R.mipmap.zanting : R.mipmap.kaishi);
    }

    /**
     * Sends mode, countdown clock, strength and power-on in that order from a new thread, 20 ms
     * apart, with each send posted back to the UI thread.
     */
    private void setStartAttrs() {

        Flowable.just("")
                .observeOn(Schedulers.newThread())
                .subscribe(s -> {
                    Thread.sleep(20);
                    getActivity().runOnUiThread(() -> {
                        int[] param = MassagerApp.getMassageParam(getActivity());
                        // For family 0, types above 9 are shifted by 6: type 10 becomes 16 and is
                        // sent as AT+CMODE=17.
                        if (param[0] == 0 && param[1] > 9) {
                            param[1] = param[1] + 6;
                        }
                        send("AT+CMODE=" + String.valueOf(param[1] + 1));
                    });
                    Thread.sleep(20);
                    // time is read when this runnable runs, not when setStartAttrs was called.
                    getActivity().runOnUiThread(() -> send("AT+CDCLK=" + timeToString(time)));
                    Thread.sleep(20);
                    getActivity().runOnUiThread(() -> send("AT+CSTR=" + power));
                    Thread.sleep(20);
                    getActivity().runOnUiThread(() -> send("AT+QPOWS=1"));
                });

    }


    /**
     * Formats seconds as HHMMSS, e.g. 1500 gives "00", "25", "00", so "002500"; six digits while
     * hours stay below 100.
     */
    private String timeToString(int i) {
        String hs = String.valueOf(i / 3600);
        if (hs.length() < 2) {
            hs = "0" + hs;
        }
        String ms = String.valueOf(i % 3600 / 60);
        if (ms.length() < 2) {
            ms = "0" + ms;
        }
        String ss = String.valueOf(i % 60);
        if (ss.length() < 2) {
            ss = "0" + ss;
        }
        String result = hs + ms + ss;
        Log.e(TAG, "timeToString: " + result);
        return result;
    }


    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通过requestCode来识别是不是同一个请求
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // This index comes from SelectModeActivity.
            currentMode = data.getIntExtra("selected", -1);
            // Stores family 2, which setData checks and which avoids the family-0 shift in
            // setStartAttrs.
            MassagerApp.setMassageParam(getActivity(), 2, currentMode);
            stopTreatment();
            // The 20 ms delay lets the mode command follow the AT+QPOWP=0 that stopTreatment sent.
            Flowable.timer(20, TimeUnit.MILLISECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        setMode();
                    });
            // Power is only reset on screen here; the next start sends it with AT+CSTR.
            power = 1;
            textPower.setText(String.valueOf(power));
        }
    }

    /**
     * Same stop sequence as stopTreatment, plus power reset to 1, then the stored mode is resent
     * after 20 ms with the same family-0 shift as setStartAttrs.
     */
    public void resetMode() {
        flag_started = false;
        flag_paused = false;
        setProgressTime(progressTime.getProgress());
        btnStart.setImageResource(R.mipmap.kaishi);
        send("AT+QPOWP=0");
        stopCountDown();
        power = 1;
        textPower.setText(String.valueOf(power));
        int[] param = MassagerApp.getMassageParam(getActivity());

        Flowable.timer(20, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (param[0] == 0 && param[1] > 9) {
                        param[1] = param[1] + 6;
                    }
                    send("AT+CMODE=" + String.valueOf(param[1] + 1));
                });
    }

    /**
     * Sends currentMode plus one without the family-0 shift.
     */
    private void setMode() {
        Glide.with(getActivity()).load(Constants.modePics[currentMode]).into(imgMode);
        textMode.setText(Constants.modeStrings[currentMode]);
        send("AT+CMODE=" + String.valueOf(currentMode + 1));
    }

    @OnClick({R.id.btn_mode, R.id.btn_history, R.id.btn_power_down, R.id.power_up})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_history:
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case R.id.btn_mode:
                Intent intent = new Intent(getActivity(), SelectModeActivity.class);
                startActivityForResult(intent, 23);
                break;
            case R.id.btn_power_down:
                // Power changes only while running and stays within 1 to 20; at 20 an up tap keeps
                // 20, and at 1 a down tap keeps 1.
                if (flag_started) {
                    if (power >= 2) {
                        power--;
                    } else {
                        power = 1;
                    }
                    setPower();
                }
                break;
            case R.id.power_up:
                if (flag_started) {
                    if (power <= 19) {
                        power++;
                    } else {
                        power = 20;
                    }
                    setPower();
                }
                break;
            default:
                break;
        }
    }

    private void setPower() {
        textPower.setText(String.valueOf(power));
        send("AT+CSTR=" + power);
    }


    /**
     * Every command goes through here; when disconnected each call shows a toast instead of
     * sending, so setStartAttrs can show four toasts.
     */
    private void send(String cmd) {
        if (mBluetoothService == null) {
            mBluetoothService = ((MainActivity) getActivity()).getBluetoothService();
        }
        if (mBluetoothService.ifConnected()) {
            mBluetoothService.sendCmd(cmd);
        } else {
            ToastUtil.showToast(getActivity(), "no device connected");
        }
    }

    /**
     * Acknowledgements are logged and matched, but no case acts on them.
     */
    @Override
    public void onNotify(String notify) {
        Log.e("notify", "onNotify: " + notify);
        switch (notify) {
            case "+CMODE: OK":
                break;
            case "+CSTR: OK":
                break;
            case "+CDCLK: OK":
                break;
            case "+QPOWS: OK":
                break;
            case "+QPOWP: OK":
                break;
            default:
                break;
        }

    }


    /**
     * Replaces any running ticker; the interval fires at once and then every second, so for x = 3
     * the screen shows 3, 2, 1, 0 and the fourth tick (elapsed 4 > 3) ends the session, giving x +
     * 1 ticks in all.
     */
    private void countDown(int x) {
        stopCountDown();
        countDownElapsed = 0;
        countDownLength = x;
        subscribeCountDown = Flowable.interval(0, 1, TimeUnit.SECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    textRemainTime.setText(secondString(countDownLength - countDownElapsed));
                    // Mirrors the seconds left into time so that pause and resume continue from
                    // here.
                    time = countDownLength - countDownElapsed;
                    countDownElapsed++;
                    // A natural end also clears flag_paused and restores the chosen duration, so
                    // the next start writes a new history row and runs in full.
                    if (countDownElapsed > countDownLength) {
                        flag_started = false;
                        flag_paused = false;
                        setProgressTime(progressTime.getProgress());
                        btnStart.setImageResource(R.mipmap.kaishi);
                        stopCountDown();
                    }
                });
    }

    /**
     * Does nothing when no ticker has started or it is already disposed.
     */
    private void stopCountDown() {
        if (subscribeCountDown != null && !subscribeCountDown.isDisposed()) {
            subscribeCountDown.dispose();
        }
    }

    /**
     * Formats seconds as "MM min SS s", e.g. 125 gives "02 min 05 s"; minutes are not capped at
     * 59.
     */
    @NonNull
    private String secondString(int x) {
        String minute = String.valueOf(x / 60);
        String second = String.valueOf(x % 60);
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        if (second.length() == 1) {
            second = "0" + second;
        }
        return minute + " min " + second + " s";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the ticker when the fragment is destroyed.
        stopCountDown();
    }


}
