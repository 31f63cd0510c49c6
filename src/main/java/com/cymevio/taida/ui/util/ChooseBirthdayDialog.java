/*
 * Lets the user pick a birthday on three linked wheels, saves it to the server, then returns it.
 * initWidget fills the year wheel with the hundred years before this one up to now, the month
 * wheel with 1 to 12 and the day wheel with the days of the current month, then selects today. Any
 * year or month change goes through onChanged to updateDays, which rebuilds the day wheel for the
 * chosen month. DoneIntent refuses dates after today and sends the date as a "birthday" field, and
 * the server callback in initData sets the date string as the result and closes the screen.
 */
package com.cymevio.taida.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.user.ModificationDataActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.CalendarDay;
import com.cymevio.taida.util.wheel.OnWheelChangedListener;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.util.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseBirthdayDialog extends BaseActivity implements OnWheelChangedListener {
    /**
     * These five fields are filled by ChooseBirthdayDialog$$ViewBinder and set back to null by its
     * unbind.
     */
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

    /**
     * The day adapter is replaced each time updateDays runs, so this field always holds the
     * adapter currently on dayWV, which onChanged reads item text from.
     */
    DateNumericAdapter yearAdapter;
    DateNumericAdapter monthAdapter;
    DateNumericAdapter dayAdapter;

    /**
     * Year shown at index 0 of the year wheel, one hundred below the current year; a chosen year
     * is always fromYear plus the wheel's index.
     */
    private int fromYear;
    /**
     * Shared by initWidget and updateDays; updateDays overwrites its day, year and month, so after
     * any wheel change it no longer holds today.
     */
    private Calendar calendar;
    /**
     * Last date string built by DoneIntent, read again by the server callback to fill the result
     * Intent.
     */
    private String choosedDate = "1990-1-1";

    /**
     * Extra key under which the chosen value is put into the result Intent.
     */
    public static final String INTENT_ENTITY = "intent_entity";
    public static final int INTENT_CODE = 501;

    @OnClick(R.id.tvClose)
    void CloseIntent() {
        this.finish();
    }

    @OnClick(R.id.tvDone)
    void DoneIntent() {
        // Wheel indexes are zero based: month and day add one, and the year is offset from
        // fromYear. Example: month index 4 and day index 9 give month 5, day 10.
        int year = fromYear + yearWV.getCurrentItem();
        int month = monthWV.getCurrentItem() + 1;
        int day = dayWV.getCurrentItem() + 1;

        // CalendarDay.from gets month - 1, the zero-based month again; only a date strictly after
        // today is refused, so today itself passes.
        if (CalendarDay.today().isBefore(CalendarDay.from(year, month - 1, day))) {
            Toast.makeText(this, "不能选择晚于今天(" + CalendarDay.today() + ")的日期", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // No zero padding: with year Y, month 5 and day 3 the string is "Y-5-3".
            choosedDate = year + "-" + month + "-" + day;

            if (!CheckUtil.isEmpty(choosedDate)) {
                JsonObject jsonObject = new JsonObject();
                // The request carries the user id held in the static field
                // ModificationDataActivity.UpdataId.
                jsonObject.addProperty("id", ModificationDataActivity.UpdataId);
                jsonObject.addProperty("birthday", choosedDate);
                initData(jsonObject);
            } else {
                choosedDate = "1990-1-1";
                Intent it = new Intent();
                it.putExtra(INTENT_ENTITY, choosedDate);
                setResult(RESULT_OK, it);
            }
        }
    }

    /**
     * Sends the JSON with putUserInfo and returns without waiting. The result is set and the
     * screen finished only in the success callback, when the entity and its success field are both
     * non-empty. On failure the error is only logged and the dialog stays open, so done can be
     * pressed again.
     */
    public void initData(final JsonObject jsonObject) {
        RestClient.getInstance().
                putUserInfoService().
                putUserInfo(jsonObject, new Callback<ModificationDataEntity>() {
                    @Override
                    public void success(ModificationDataEntity entity, Response response) {
                        if (!CheckUtil.isEmpty(entity)) {
                            if (!CheckUtil.isEmpty(entity.success)) {
                                Intent it = new Intent();
                                it.putExtra(INTENT_ENTITY, choosedDate);
                                setResult(RESULT_OK, it);
                                finish();
                            }

                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    /**
     * Creates the object with its no-argument constructor; neither onCreate nor initWidget runs
     * here.
     */
    public static ChooseBirthdayDialog newInstance() {
        ChooseBirthdayDialog chooseBirthdayDialog = new ChooseBirthdayDialog();
        return chooseBirthdayDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_choose_birthday);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        calendar = Calendar.getInstance();

        int curYear = calendar.get(Calendar.YEAR);
        // If the current year is Y, the year wheel runs from Y - 100 to Y, 101 items.
        fromYear = curYear - 100;
        yearAdapter = new DateNumericAdapter(this,
                fromYear, curYear, curYear) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTextColor(Color.parseColor("#000000"));
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        };
        yearAdapter.setItemResource(R.layout.dialog_text);
        yearAdapter.setItemTextResource(R.id.dialog_text);
        yearWV.setViewAdapter(yearAdapter);
        // The last item is the current year, so the wheel opens on it.
        yearWV.setCurrentItem(yearAdapter.getItemsCount() - 1);
        yearWV.addChangingListener(this);

        // Calendar.MONTH is zero based, which matches the wheel index directly: index curMonth
        // shows curMonth + 1.
        int curMonth = calendar.get(Calendar.MONTH);
        monthAdapter = new DateNumericAdapter(this, 1, 12, curMonth) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTextColor(Color.parseColor("#000000"));
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        };
        monthAdapter.setItemResource(R.layout.dialog_text);
        monthAdapter.setItemTextResource(R.id.dialog_text);
        monthWV.setViewAdapter(monthAdapter);
        monthWV.setCurrentItem(curMonth);
        monthWV.addChangingListener(this);

        // Day count of the current month, e.g. 30 in a 30-day month; updateDays replaces this
        // adapter later.
        int maxday = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
        dayAdapter = new DateNumericAdapter(this, 1, maxday, 0) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTextColor(Color.parseColor("#000000"));
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        };
        dayAdapter.setItemResource(R.layout.dialog_text);
        dayAdapter.setItemTextResource(R.id.dialog_text);
        dayWV.setViewAdapter(dayAdapter);
        // Today's day of month minus one is its index on a wheel that starts at 1.
        dayWV.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayWV.addChangingListener(this);
    }

    private void updateDays(WheelView year, WheelView month, WheelView day) {
        // The day is reset to 1 before year and month change so a late day cannot roll the date
        // over: on day 31, setting a 30-day month would normalise into the next month and
        // getActualMaximum would measure that one instead.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, fromYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Actual maximum also covers leap years: February gives 29 or 28 depending on the year
        // just set.
        int maxday = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
        dayAdapter = new DateNumericAdapter(this, 1, maxday, 0) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTextColor(Color.parseColor("#000000"));
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        };
        dayAdapter.setItemResource(R.layout.dialog_text);
        dayAdapter.setItemTextResource(R.id.dialog_text);
        day.setViewAdapter(dayAdapter);
        // Keeps the chosen day where it fits and clamps it to the new month's length, e.g. day 31
        // becomes 30 after switching to a 30-day month, while day 15 stays 15.
        int curDay = Math.min(maxday, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1);
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each branch passes the selected item's text to that wheel's setColor. A year or month
        // change also rebuilds the day wheel.
        if (wheel == yearWV) {
            if (yearAdapter != null) {
                yearWV.setColor(yearAdapter.getItemText(yearWV.getCurrentItem()).toString());
            }
            // The day count depends on both year and month, so both branches rebuild the day
            // wheel.
            updateDays(yearWV, monthWV, dayWV);
        } else if (wheel == monthWV) {
            if (monthAdapter != null) {
                monthWV.setColor(monthAdapter.getItemText(monthWV.getCurrentItem()).toString());
            }
            updateDays(yearWV, monthWV, dayWV);
        } else if (wheel == dayWV) {
            if (dayAdapter != null) {
                dayWV.setColor(dayAdapter.getItemText(dayWV.getCurrentItem()).toString());
            }
        }
    }

    /**
     * NumericWheelAdapter subclass given a minimum and a maximum; each instance created above
     * overrides configureTextView again to draw black 24 sp text in the default typeface.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;

        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Records the index of the item most recently requested for drawing, then delegates to
            // the base adapter.
            currentItem = index;
            return super.getItem(index, convertView, parent);
        }
    }

}
