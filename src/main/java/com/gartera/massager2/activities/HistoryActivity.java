/*
 * Reads every stored HistoryBean once to collect the set of distinct dates, and hands that set to
 * the calendar so those days draw a filled circle. Picking a day calls setRcv, which queries the
 * DAO for that exact date string and refills the shared data list that the adapter shows. Tapping
 * a row stores it in selectedBean and fills the detail panel. Back closes the open layers in
 * order: the detail panel, then the list, and only then the screen.
 */
package com.gartera.massager2.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.gartera.massager2.Constants;
import com.gartera.massager2.MassagerApp;
import com.gartera.massager2.R;
import com.gartera.massager2.bean.HistoryBean;
import com.gartera.massager2.greendao.HistoryBeanDao;
import com.gartera.massager2.utils.MyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Calendar of past sessions. Days with entries get a circle, picking a day lists its sessions, and
 * tapping one shows details. The start button posts EVENT_SET_HISTORY with that session's created
 * time and closes the screen.
 */
public class HistoryActivity extends AppCompatActivity {

    @BindView(R.id.rcv)
    RecyclerView rcv;
    /**
     * Backs the adapter: setRcv clears and refills it, and rows index into it by position.
     */
    List<HistoryBean> data;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_create_time)
    TextView textCreateTime;
    @BindView(R.id.text_power)
    TextView textPower;
    @BindView(R.id.text_dura_time)
    TextView textDuraTime;
    @BindView(R.id.btn_start_treatment)
    Button btnStartTreatment;
    @BindView(R.id.container_treatment_detail)
    LinearLayout containerTreatmentDetail;
    /**
     * Set only by a row tap, and read by the detail panel and the start button.
     */
    private HistoryBean selectedBean;
    private HistoryBeanDao historyDao;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        data = new ArrayList<>();
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_48dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle("History");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor( getResources().getColor(R.color.colorPrimary));
        rcv.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        rcv.setAdapter(myAdapter);
        historyDao = MassagerApp.getHistoryDao(this);
        // Month and day have no leading zeros, and hours use the 24-hour clock; the detail panel
        // uses this full form, while rows show only timeFormat's hour and minute.
        dateFormat = new SimpleDateFormat("yyyy/M/d HH:mm");
        timeFormat = new SimpleDateFormat("HH:mm");
        // Both overrides only delegate to super, so this decorator adds no drawing of its own.
        datePicker.setDPDecor(new DPDecor(){
            @Override
            public void drawDecorTR(Canvas canvas, Rect rect, Paint paint, String data) {
                super.drawDecorTR(canvas, rect, paint, data);

            }

            @Override
            public void drawDecorTR(Canvas canvas, Rect rect, Paint paint) {
                super.drawDecorTR(canvas, rect, paint);
            }
        });

        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to give the picker a 1-based month.
        datePicker.setDate(instance.get(Calendar.YEAR),instance.get(Calendar.MONTH)+1);
        datePicker.setFestivalDisplay(false);
        datePicker.setTodayDisplay(false);
        datePicker.setHolidayDisplay(false);
        datePicker.setDeferredDisplay(false);
        datePicker.setMode(DPMode.SINGLE);
        // The picked date string is used as-is as the Date column value in setRcv, so only rows
        // stored in the same string form will match.
        datePicker.setOnDatePickedListener(date -> {
            Log.e("aaa", "onCreate: "+date );
            setRcv(date);
        });
        // The contains check keeps each day once even when several sessions share it.
        List<String> dates = new ArrayList<>();
        List<HistoryBean> list = historyDao.queryBuilder().list();
        if (list != null && list.size() !=0){
            for (HistoryBean historyBean:list){

                Log.e("aaa", "onCreate2: "+ historyBean.getDate()+"  " + historyBean.getCreatedTime());
                if (!dates.contains(historyBean.getDate()))
                dates.add(historyBean.getDate());

            }

        }
        // Days that have history entries get a circular background
        DPCManager.getInstance().setDecorBG(dates);
        
        datePicker.setDPDecor(new DPDecor(){
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                paint.setColor(getResources().getColor(R.color.datebackground));
                // The radius is half the cell width, so the circle spans the full width of the
                // cell, centred on it.
                canvas.drawCircle(rect.centerX(),rect.centerY(),rect.width()/2.0F,paint);
            }
        });
        btnStartTreatment.setOnClickListener(v -> {
            // Sends the selected session's created time to subscribers before closing this screen.
            EventBus.getDefault().post(new MyEvent(Constants.EVENT_SET_HISTORY,selectedBean.getCreatedTime()));
            finish();
        });
    }

    /**
     * Shows the sessions stored for one picked date.
     */
    public void setRcv(String date){
        List<HistoryBean> list = historyDao.queryBuilder().where(HistoryBeanDao.Properties.Date.eq(date)).build().list();
        Log.e("ccc", "setRcv: " + list+" "+list.size() );
        data.clear();
        // The list is made visible only when the day has entries; an empty day leaves the
        // visibility as it was but shows zero rows.
        if (list.size() !=0){
            rcv.setVisibility(View.VISIBLE);
            data.addAll(list);
            for (HistoryBean historyBean:list){

                Log.e("aaaa", "setRcv: "+ historyBean.getDate());
                Log.e("aaa", "setRcv: "+ data.size() );
            }
        }
        // Always notifies, so an emptied list also clears rows left from the previous day.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (containerTreatmentDetail.getVisibility() == View.VISIBLE)
            containerTreatmentDetail.setVisibility(View.GONE);
        else if (rcv.getVisibility() == View.VISIBLE)
            rcv.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.item_history_list, viewGroup, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // Each row shows only the hour and minute of its session.
            holder.textView.setText(timeFormat.format(data.get(position).getCreatedTime()));
            // The position captured at bind time indexes data when the row is tapped.
            holder.itemView.setOnClickListener(v -> {
                selectedBean = data.get(position);
                setDetailView();
                containerTreatmentDetail.setVisibility(View.VISIBLE);
            });
        }


        @Override
        public int getItemCount() {
            return data.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView textView;
            public Holder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text_time);
            }
        }
    }

    private void setDetailView() {
        textCreateTime.setText(dateFormat.format(selectedBean.getCreatedTime()));
        textPower.setText(String.valueOf(selectedBean.getLevel()));
        // The %d pattern needs an integral value, so the duration is shown in whole minutes.
        textDuraTime.setText(String.format("%d min",selectedBean.getDurationTime()));
    }
    /**
     * Declared last but still injected by ButterKnife.bind in onCreate, before any use.
     */
    @BindView(R.id.datePicker)
    DatePicker datePicker;
}
