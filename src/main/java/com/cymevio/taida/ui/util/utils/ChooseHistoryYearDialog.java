/*
 * Activity shown as a dialog with one wheel for picking a year, newest first, from the current
 * year back to 1998. The generated view binder fills the wheel and button fields and sends taps to
 * CloseIntent and DoneIntent. initWidget builds the year list and restores the last selection from
 * the static ClubConfig.ChooseCurrentItem, and onChanged keeps mCurrentCityName equal to the
 * chosen year string. DoneIntent returns that string under INTENT_ENTITY with RESULT_OK and saves
 * the wheel index back, so the next opening starts on the same entry.
 */
package com.cymevio.taida.ui.util.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.wheel.OnWheelChangedListener;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.util.wheel.adapters.ArrayWheelAdapter;
import com.cymevio.taida.util.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class ChooseHistoryYearDialog extends BaseActivity implements OnWheelChangedListener {
    public static final String INTENT_ENTITY = "intent_entity";
    public static final int INTENT_CODE = 502;

    @Bind(R.id.wvYear)
    WheelView yearWV;
    @Bind(R.id.tvClose)
    TextView tvClose;
    @Bind(R.id.tvDone)
    TextView tvDone;

    private ArrayWheelAdapter yearAdapter;
    String[] year;
    private Calendar calendar;
    private int fromYear;
    //当前选中的Item
    String mCurrentCityName = "";

    @OnClick(R.id.tvClose)
    void CloseIntent() {
        finish();
    }

    @OnClick(R.id.tvDone)
    void DoneIntent() {
        // Saved before finishing so the next dialog's initWidget selects this same index.
        ClubConfig.ChooseCurrentItem = yearWV.getCurrentItem();
        Intent intent = new Intent();
        intent.putExtra(INTENT_ENTITY, mCurrentCityName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static ChooseHistoryYearDialog newInstance() {
        ChooseHistoryYearDialog fragment = new ChooseHistoryYearDialog();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_choose_year);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        calendar = Calendar.getInstance();
        int currentYear = calendar.get(calendar.YEAR);
        fromYear = 1998;
        //获取实际的数字
        year = new String[currentYear - fromYear + 1];
        if (currentYear - fromYear > 0) {
            for (int i = 0; i <= currentYear - fromYear; i++) {
                year[i] = currentYear - i + "";
            }
        }

        yearAdapter = new ArrayWheelAdapter<String>(this, year) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        };
        //设置自定义的布局文件
        yearAdapter.setItemResource(R.layout.dialog_text);
        yearAdapter.setItemTextResource(R.id.dialog_text);
        yearWV.setViewAdapter(yearAdapter);
        yearWV.setCurrentItem(ClubConfig.ChooseCurrentItem);
        yearWV.addChangingListener(this);
        //获取初始的值
        mCurrentCityName = year[ClubConfig.ChooseCurrentItem];
        yearWV.setColor(yearAdapter.getItemText(yearWV.getCurrentItem()).toString());
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays(yearWV);
        if (year != null) {
            // newValue is the new wheel index, which maps straight to the year string at that
            // position.
            mCurrentCityName = year[newValue];
        } else {
            mCurrentCityName = "";
        }
        if (wheel == yearWV && null != yearAdapter) {
            yearWV.setColor(yearAdapter.getItemText(yearWV.getCurrentItem()).toString());
        }
    }

    private void updateDays(WheelView year) {
        //在新号上加当前选中的位置
        calendar.set(Calendar.YEAR, fromYear + year.getCurrentItem());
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
            // Only the range goes to NumericWheelAdapter; current is kept in currentValue.
            super(context, minValue, maxValue);
            this.currentValue = current;

        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index of the last item the wheel asked for before delegating.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
