// Stand-in for the date picker library's DatePicker (cn.aigestudio.datepicker is served by no
// registry here): one month as a grid of days under a title, in DPTManager's theme. A tap on "<" or
// ">" in the title moves a month; in SINGLE mode a tap on a day picks it and reports it as
// "yyyy-M-d". It keeps no festival, holiday or deferred-day calendar, so those three switches have
// nothing to show or hide.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;

public class DatePicker extends View {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    /** The title, the names of the week days and six weeks. */
    private static final int ROWS = 8;
    private static final String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private int year;
    private int month;
    private DPDecor decor;
    private DPMode mode;
    private OnDatePickedListener listener;
    private String picked;
    private boolean todayDisplay = true;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** month is 1 to 12. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidate();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    /** With false, today is not outlined. */
    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    public void setFestivalDisplay(boolean display) {
    }

    public void setHolidayDisplay(boolean display) {
    }

    public void setDeferredDisplay(boolean display) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DPTheme theme = DPTManager.getInstance().getTheme();
        canvas.drawColor(theme.colorBG());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / ROWS * 0.4f);
        paint.setColor(theme.colorTitleBG());
        canvas.drawRect(0, 0, getWidth(), getHeight() / ROWS, paint);
        drawText(canvas, "<", 0, 0, theme.colorTitle());
        drawText(canvas, year + "-" + month, 3, 0, theme.colorTitle());
        drawText(canvas, ">", 6, 0, theme.colorTitle());
        for (int i = 0; i < 7; i++) {
            drawText(canvas, WEEK[i], i, 1, i == 0 || i == 6 ? theme.colorWeekend() : theme.colorG());
        }
        Calendar today = Calendar.getInstance();
        String todayDate = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
        int offset = firstWeekDay();
        for (int day = 1; day <= dayCount(); day++) {
            int col = (offset + day - 1) % 7;
            int row = 2 + (offset + day - 1) / 7;
            String date = year + "-" + month + "-" + day;
            cell(col, row);
            if (decor != null && DPCManager.getInstance().isDecorBG(date)) {
                decor.drawDecorBG(canvas, rect, paint);
            }
            float radius = Math.min(rect.width(), rect.height()) / 2f;
            if (date.equals(picked)) {
                paint.setColor(theme.colorBGCircle());
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            }
            if (todayDisplay && date.equals(todayDate)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(theme.colorToday());
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            drawText(canvas, String.valueOf(day), col, row, col == 0 || col == 6 ? theme.colorWeekend() : theme.colorG());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = Math.min(6, (int) (event.getX() * 7 / getWidth()));
        int row = (int) (event.getY() * ROWS / getHeight());
        // Months change here only by a tap on a title arrow; the library's month view changes
        // months by sliding with a drag instead.
        if (row == 0 && (col == 0 || col == 6)) {
            int months = year * 12 + month - 1 + (col == 0 ? -1 : 1);
            setDate(months / 12, months % 12 + 1);
        } else if (row >= 2 && mode == DPMode.SINGLE) {
            int day = (row - 2) * 7 + col - firstWeekDay() + 1;
            if (day >= 1 && day <= dayCount()) {
                picked = year + "-" + month + "-" + day;
                invalidate();
                if (listener != null) {
                    listener.onDatePicked(picked);
                }
            }
        }
        return true;
    }

    private Calendar firstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    /** 0 for Sunday. */
    private int firstWeekDay() {
        return firstDay().get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int dayCount() {
        return firstDay().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void cell(int col, int row) {
        int width = getWidth() / 7;
        int height = getHeight() / ROWS;
        rect.set(col * width, row * height, (col + 1) * width, (row + 1) * height);
    }

    private void drawText(Canvas canvas, String text, int col, int row, int color) {
        cell(col, row);
        paint.setColor(color);
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
