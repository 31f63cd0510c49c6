/*
 * Activity shown as a dialog with year, month and day wheels for picking a date between 1994 and
 * the current year, starting on today. Every wheel change runs updateDays, which rebuilds the day
 * wheel for the chosen year and month, clamps the selected day to that month's length, and writes
 * the date plus its weekday name into tvMatchDate. DoneIntent posts the chosen date as a
 * DateDialogEvent on the default EventBus instead of returning an Intent result. The calendar
 * field is reused by each updateDays call as scratch for working out month lengths.
 */
package com.cymevio.taida.ui.util.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cymevio.taida.R;
import com.cymevio.taida.eventbus.DateDialogEvent;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.wheel.OnWheelChangedListener;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.util.wheel.adapters.NumericWheelAdapter;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChooseMatchDateDialog extends BaseActivity implements OnWheelChangedListener {
    public static final String INTENT_ENTITY = "intent_entity";
    public static final int INTENT_CODE = 5003;

    @Bind(R.id.wvYear)
    WheelView yearWV;
    @Bind(R.id.wvMonth)
    WheelView monthWV;
    @Bind(R.id.wvDay)
    WheelView dayWV;
    @Bind(R.id.tvClose)
    TextView tvClose;
    @Bind(R.id.tvDone)
    TextView tvDone;
    @Bind(R.id.tvMatchDate)
    TextView tvMatchDate;

    private Calendar calendar;
    private int fromYear;
    //时间转换格式
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");

    String date = "";
    String week = "";
    Date chooseData;

    @OnClick(R.id.tvClose)
    void CloseIntent() {
        finish();
    }

    @OnClick(R.id.tvDone)
    void DoneIntent() {
        // Wheel indices are zero-based offsets, so year index 2, month index 0 and day index 4
        // give "1996-1-5", with no zero padding.
        String cTime = (fromYear + yearWV.getCurrentItem()) + "-" + (monthWV.getCurrentItem() + 1) + "-" + (dayWV.getCurrentItem() + 1);
        Log.e("Y_M_C", "===============================" + cTime);
        EventBus.getDefault().post(new DateDialogEvent(cTime));
        finish();
    }

    public static ChooseMatchDateDialog newInstance() {
        ChooseMatchDateDialog chooseMatchDateDialog = new ChooseMatchDateDialog();
        return chooseMatchDateDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_choose_match);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        calendar = Calendar.getInstance();
        int currentYear = calendar.get(calendar.YEAR);
        fromYear = 1994;
        DateNumericAdapter yearAdapter = new DateNumericAdapter(this, fromYear, currentYear, currentYear) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setTextColor(Color.parseColor("#662E9B"));
            }
        };

        yearWV.setViewAdapter(yearAdapter);
        // Selects the last item, which is the current year because the range runs upward from
        // 1994.
        yearWV.setCurrentItem(yearAdapter.getItemsCount() - 1);
        // Add changing listener
        yearWV.addChangingListener(this);
        int currentMonth = calendar.get(calendar.MONTH);
        DateNumericAdapter monthAdapter = new DateNumericAdapter(this, 1, 12, currentMonth) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setTextColor(Color.parseColor("#662E9B"));
            }
        };
        monthWV.setViewAdapter(monthAdapter);
        // Calendar.MONTH is zero-based, so it equals the wheel index for months 1 to 12.
        monthWV.setCurrentItem(currentMonth);
        // Add changing listener
        monthWV.addChangingListener(this);
        // The first day range comes from today's month; updateDays replaces this adapter whenever
        // a wheel moves.
        DateNumericAdapter dayAdapter = new DateNumericAdapter(this, 1, calendar.getActualMaximum(calendar.DATE), 0) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setTextColor(Color.parseColor("#662E9B"));
            }
        };
        dayWV.setViewAdapter(dayAdapter);
        // DATE starts at 1 while wheel indices start at 0.
        dayWV.setCurrentItem(calendar.get(calendar.DATE) - 1);
        // Add changing listener
        dayWV.addChangingListener(this);
        //初始化
        date = (fromYear + yearWV.getCurrentItem()) + "-" + (monthWV.getCurrentItem() + 1) + "-" + (dayWV.getCurrentItem() + 1);
        try {
            // SimpleDateFormat parsing accepts the unpadded "1996-1-5" against yyyy-MM-dd, because
            // the count of pattern letters does not fix the digit count when parsing; chooseData
            // is only needed to find the weekday.
            chooseData = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        week = weekFormat.format(chooseData);
        // weekFormat uses the default locale, so the weekday name follows the date in the device's
        // language.
        tvMatchDate.setText(date + week);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // All three wheels trigger the same full recompute, since a year or month change can alter
        // the number of days.
        updateDays(yearWV, monthWV, dayWV);
    }

    private void updateDays(WheelView year, WheelView month, WheelView day) {
        //在新号上加当前选中的位置
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, fromYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateNumericAdapter dateNumericAdapter = new DateNumericAdapter(this, 1, maxDays, 0) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setTextColor(Color.parseColor("#662E9B"));
            }
        };
        //更新文字
        day.setViewAdapter(dateNumericAdapter);
        //选中最大的天数
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        //时间记录
        date = (fromYear + year.getCurrentItem()) + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
        try {
            chooseData = dateFormat.parse(date);
            // week changes only when parsing succeeds, so a failed parse leaves the previous
            // weekday in the label.
            week = weekFormat.format(chooseData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvMatchDate.setText(date + week);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The numeric wheel adapter.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;

        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Remembers the last index the wheel requested before building its view.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

}
