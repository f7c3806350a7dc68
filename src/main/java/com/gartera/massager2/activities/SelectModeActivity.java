/*
 * Shows the modes as a vertical list built from Constants.modePics and Constants.modeStrings, and
 * hands the index of the tapped row back to the caller as its result. Each row pairs the picture
 * and the text at the same index, so the two arrays must line up, and modeStrings must be at least
 * as long as modePics, which sets the row count.
 */
package com.gartera.massager2.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartera.massager2.Constants;
import com.gartera.massager2.R;

/**
 * Lists the six modes. Tapping one returns RESULT_OK with its index under "selected"; back returns
 * no result.
 */
public class SelectModeActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rcv)
    RecyclerView rcv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.fanhui);
        // The toolbar arrow finishes without setResult, so the caller sees RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setTitle(null);
        toolbar.setTitle("Select Mode");
        toolbar.setTitleTextColor(Color.WHITE);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setAdapter(new MyAdapter());
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(SelectModeActivity.this).inflate(R.layout.item_select_mode, viewGroup, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.imgMode.setImageResource(Constants.modePics[position]);
            holder.textMode.setText(Constants.modeStrings[position]);
            // position is the adapter index at bind time, so tapping the third row returns
            // selected = 2 and then closes the screen.
            holder.itemView.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("selected", position));
                finish();
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows modePics only.
            return Constants.modePics.length;
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView imgMode;
            TextView textMode;

            public Holder(View itemView) {
                super(itemView);
                // The views are looked up once per holder and reused when rows recycle.
                imgMode = itemView.findViewById(R.id.img_mode);
                textMode = itemView.findViewById(R.id.text_mode);
            }
        }
    }
}
