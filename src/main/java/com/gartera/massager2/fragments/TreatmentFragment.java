/*
 * Lets the user pick a treatment either from a spinner of named programs or by tapping one of four
 * body areas on a figure that turns through four orientations, by buttons or by a horizontal
 * swipe. Pressing start stores mode 0 with the list position through MassagerApp.setMassageParam,
 * while every redraw of the figure stores mode 1 with the area code. EventBus events
 * EVENT_SET_MODE and EVENT_START_TREATMENT are posted with a short timer between them. The hosting
 * MainActivity forwards touches to onTouchEvent, which tests them against container bounds
 * recorded at layout time, and setMode reads the stored pair back to restore the view.
 */
package com.gartera.massager2.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gartera.massager2.Constants;
import com.gartera.massager2.MainActivity;
import com.gartera.massager2.MassagerApp;
import com.gartera.massager2.R;
import com.gartera.massager2.utils.MyEvent;
import com.zhy.android.percent.support.PercentLinearLayout;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class TreatmentFragment extends Fragment implements MainActivity.MyTouchListener {
    private static final String TAG = "TreatFragment";
    @BindView(R.id.iv_standing_man)
    ImageView ivStandingMan;
    @BindView(R.id.iv_areas)
    ImageView ivAreas;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.text_treatment_content)
    TextView textTreatmentContent;
    @BindView(R.id.iv_treatment_image)
    ImageView ivTreatmentImage;
    @BindView(R.id.btn_start_treatment)
    Button btnStartTreatment;
    @BindView(R.id.container_rotate)
    PercentLinearLayout containerRotate;
    @BindView(R.id.container_treatment_detail)
    LinearLayout containerTreatmentDetail;
    private Unbinder bind;
    private Disposable subscribeStart;
    /**
     * Parallel arrays loaded from resources and indexed by spinner position: titles in matters,
     * descriptions in mattersDesc.
     */
    String[] matters;
    String[] mattersDesc;
    /**
     * Size and screen position of containerRotate, refreshed on each global layout pass and used
     * by onTouchEvent to test whether a press starts inside it.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * True from a press inside the container until the gesture ends; only while it is set do moves
     * turn the figure.
     */
    private boolean ifTouchInContainer = false;
    private float actionDownX;
    private float actionDownY;
    private int containerX;
    private int containerY;
    private boolean ifVisible;
    /**
     * Spinner position last selected; position 0 never opens the detail panel.
     */
    private int currentListTreat;

    /**
     * Orientation index 0..3 into manOriPics and treatPics and row of allTreats; setManOri wraps
     * it back into range.
     */
    int currentOri = 0;
    /**
     * Chosen area as orientation*4 + area, giving 0..15, or -1 when none; for example 6 is
     * orientation 1, area 2, drawn from allTreats[1][2].
     */
    int currentOriTreat = -1;
    int[] manOriPics = {R.drawable.ren_1, R.drawable.ren_2, R.drawable.ren_3, R.drawable.ren_4};
    int[] treatPics = {R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four};
    int[][] allTreats = {
            {R.drawable.one_1, R.drawable.one_2, R.drawable.one_3, R.drawable.one_4},
            {R.drawable.two_1, R.drawable.two_2, R.drawable.two_3, R.drawable.two_4},
            {R.drawable.three_1, R.drawable.three_2, R.drawable.three_3, R.drawable.three_4},
            {R.drawable.four_1, R.drawable.four_2, R.drawable.four_3, R.drawable.four_4},};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_treatment, container, false);
        bind = ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).registerMyTouchListener(this);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener is never removed here, so the stored bounds follow every later layout pass,
        // not only the first.
        vto.addOnGlobalLayoutListener(() -> {
            containerHeight = containerRotate.getHeight();
            containerWidth = containerRotate.getWidth();
            int[] xy = new int[2];
            containerRotate.getLocationOnScreen(xy);
            containerX = xy[0];
            containerY = xy[1];
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        matters = getResources().getStringArray(R.array.matters);
        mattersDesc = getResources().getStringArray(R.array.matters_describe);
        initView();
    }

    private void initView() {
        //初始化治疗说明内容为空
        containerTreatmentDetail.setVisibility(View.GONE);
        //初始化人体方向
        setManOri();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e(TAG, "onItemSelected: " + position);
                currentListTreat = position;
                // Position 0 shows nothing and leaves the panel as it is.
                if (position > 0) {
                    containerTreatmentDetail.setVisibility(View.VISIBLE);
                    setTreatmentDetail();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // EVENT_START_TREATMENT is posted at once. After 500 ms on the main thread the panel is
        // hidden, mode 0 is stored with the list position, and EVENT_SET_MODE follows.
        btnStartTreatment.setOnClickListener(view -> {
            subscribeStart = Flowable.timer(500, TimeUnit.MILLISECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                containerTreatmentDetail.setVisibility(View.GONE);
                MassagerApp.setMassageParam(getActivity(), 0, currentListTreat);
                EventBus.getDefault().post(new MyEvent(Constants.EVENT_SET_MODE));
            });
            EventBus.getDefault().post(new MyEvent(Constants.EVENT_START_TREATMENT));
        });
    }

    private void setTreatmentDetail() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The same position indexes matters, mattersDesc and Constants.treatmentPics, so each
        // needs an entry for every spinner position; the title is bold at 1.2 times size, followed
        // by a colon and the plain description.
        SpannableString title = new SpannableString(matters[currentListTreat]);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
        title.setSpan(boldSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setSpan(sizeSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(title).append(":").append(mattersDesc[currentListTreat]);
        textTreatmentContent.setText(builder);
        ivTreatmentImage.setImageResource(Constants.treatmentPics[currentListTreat]);
    }

    private void setManOri() {
        // One step out of range is corrected, 4 becoming 0 and -1 becoming 3; rotations move by
        // one and setMode passes 0..3.
        if (currentOri >= 4)
            currentOri -= 4;
        else if (currentOri < 0)
            currentOri += 4;
        // Redraws the area overlay first, which also stores mode 1 with the current area code.
        setCurrentTreatPic();
        ivStandingMan.setImageResource(manOriPics[currentOri]);
    }


    private void setCurrentTreatPic() {
        // Runs on every orientation change as well as on area taps, so the stored parameters
        // switch to mode 1 each time.
        MassagerApp.setMassageParam(getActivity(), 1, currentOriTreat);
        if (currentOriTreat == -1) {
            ivAreas.setImageResource(treatPics[currentOri]);
        } else {
            // The chosen area shows only while the figure faces the orientation it was picked in:
            // code 6 with currentOri 1 shows allTreats[1][2], but with currentOri 2 shows the
            // plain treatPics[2].
            if (currentOriTreat / 4 == currentOri)
                ivAreas.setImageResource(allTreats[currentOriTreat / 4][currentOriTreat % 4]);
            else
                ivAreas.setImageResource(treatPics[currentOri]);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView, after the pending start timer that uses them.
        if (subscribeStart != null && !subscribeStart.isDisposed())
            subscribeStart.dispose();
        bind.unbind();
    }

    @OnClick({R.id.btn_area0, R.id.btn_area1, R.id.btn_area2, R.id.btn_area3,
            R.id.iv_rotateLeft, R.id.iv_rotateRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_area0:
                // Area code is orientation*4 plus the button index, so orientation 2 with
                // btn_area3 gives 11; the overlay is redrawn and the treatment started through
                // toStartFragment.
                currentOriTreat = currentOri * 4;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.btn_area1:
                currentOriTreat = currentOri * 4 + 1;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.btn_area2:
                currentOriTreat = currentOri * 4 + 2;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.btn_area3:
                currentOriTreat = currentOri * 4 + 3;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.iv_rotateLeft:
                // Left rotation raises the index and right rotation lowers it, the same directions
                // as a leftward and rightward swipe in onTouchEvent.
                currentOri++;
                setManOri();
                break;
            case R.id.iv_rotateRight:
                currentOri--;
                setManOri();
                break;
        }
    }

    /**
     * This is the reverse order of the start button: EVENT_SET_MODE is posted now and
     * EVENT_START_TREATMENT after 200 ms.
     */
    private void toStartFragment() {
        Flowable.timer(200, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            EventBus.getDefault().post(new MyEvent(Constants.EVENT_START_TREATMENT));
        });
        EventBus.getDefault().post(new MyEvent(Constants.EVENT_SET_MODE));
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownX = event.getX();
                actionDownY = event.getY();
                // Bounds are inclusive; they stay 0 until the first layout pass has run.
                if (actionDownX >= containerX && actionDownX <= (containerX + containerWidth)
                        && actionDownY >= containerY && actionDownY <= containerY + containerHeight) {
                    ifTouchInContainer = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ifTouchInContainer = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ifTouchInContainer) {
                    float x = event.getX();
                    float y = event.getY();
                    // A turn needs horizontal travel above a third of the width and vertical
                    // travel under a fifth of the height, both integer divisions; a 300 by 500
                    // container needs more than 100 across and less than 100 down.
                    if (Math.abs(x - actionDownX) > (containerWidth / 3) && Math.abs(y - actionDownY) < containerHeight / 5) {
                        if (x > actionDownX)
                            currentOri--;
                        else
                            currentOri++;
                        setManOri();
                        // Resetting the start point means a long swipe turns the figure again only
                        // after another third of the width.
                        actionDownX = x;
                        actionDownY = y;
                    }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ifVisible = !hidden;
    }

    public void setMode() {
        int[] param = MassagerApp.getMassageParam(getActivity());
        if (param[0] == 0) {
            spinner.setSelection(param[1]);
            // The panel is hidden 100 ms later on the main thread, so the restored entry ends with
            // the panel closed even though onItemSelected opens it for positions above 0.
            Flowable.timer(100, TimeUnit.MILLISECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        containerTreatmentDetail.setVisibility(View.GONE);
                    });
        } else if (param[0] == 1) {
            // param[1] is 0..15, or -1 when no area was chosen; setManOri shows either.
            currentOriTreat = param[1];
            // Integer division gives the orientation: 13 / 4 = 3, and -1 / 4 = 0 in Java, so with
            // no area the figure faces orientation 0.
            currentOri = currentOriTreat / 4;
            setManOri();
        }
    }
}
