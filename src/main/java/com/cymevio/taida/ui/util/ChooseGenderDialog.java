/*
 * Lets the user pick a gender from a three-label wheel, sends it to the server and returns the
 * chosen label. initWidget builds the wheel and a listener that recolours the selection.
 * DoneIntent turns the label into a numeric sex code and passes the JSON to initData, whose
 * success callback sets the result and finishes.
 */
package com.cymevio.taida.ui.util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.user.ModificationDataActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.wheel.OnWheelChangedListener;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.util.wheel.adapters.ArrayWheelAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseGenderDialog extends BaseActivity {
    @Bind(R.id.wvGender)
    WheelView genderWV;
    @Bind(R.id.tvClose)
    TextView tvClose;
    @Bind(R.id.tvDone)
    TextView tvDone;

    /**
     * Created in initWidget; DoneIntent and the success callback both read labels from it.
     */
    ArrayWheelAdapter<String> adapter;

    public static final String INTENT_ENTITY = "intent_entity";
    public static final int INTENT_CODE = 500;

    @OnClick(R.id.tvClose)
    void CloseIntent() {
        this.finish();
    }

    @OnClick(R.id.tvDone)
    void DoneIntent() {
        // The label at the wheel's current index is read for the empty check and again for each
        // comparison.
        if (!CheckUtil.isEmpty(adapter.getItemText(genderWV.getCurrentItem()).toString())) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", ModificationDataActivity.UpdataId);
            // Label to code: the first label in the wheel sends "1", the second "2" and the third
            // "0".
            if ("保密".equals(adapter.getItemText(genderWV.getCurrentItem()).toString())) {
                jsonObject.addProperty("sex", "0");
            } else if ("女".equals(adapter.getItemText(genderWV.getCurrentItem()).toString())) {
                jsonObject.addProperty("sex", "2");
            } else if ("男".equals(adapter.getItemText(genderWV.getCurrentItem()).toString())) {
                jsonObject.addProperty("sex", "1");
            }

            initData(jsonObject);
        }
    }


    /**
     * Puts the user info asynchronously. On any success response, whatever the entity holds, the
     * current label is returned under INTENT_ENTITY and the screen finishes; on failure the error
     * is only logged and the dialog stays open.
     */
    public void initData(final JsonObject jsonObject) {
        RestClient.getInstance().
                putUserInfoService().
                putUserInfo(jsonObject, new Callback<ModificationDataEntity>() {
                    @Override
                    public void success(ModificationDataEntity entity, Response response) {
                        if (!CheckUtil.isEmpty(entity)) {
                            if (!CheckUtil.isEmpty(entity.message)) {

                            }

                        }
                        Intent it = new Intent();
                        // The label is read from the wheel when the response arrives, not taken
                        // from the JSON that was sent.
                        it.putExtra(INTENT_ENTITY, adapter.getItemText(genderWV.getCurrentItem()).toString());
                        setResult(RESULT_OK, it);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_choose_gender);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // DoneIntent matches these exact texts to sex codes, so changing a label changes the
        // mapping.
        String[] strings = {"男", "女", "保密"};
        adapter = new ArrayWheelAdapter<String>(this, strings) {
            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTextColor(Color.parseColor("#A9A5B6"));
                view.setTypeface(Typeface.SERIF);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            }
        };
        adapter.setItemResource(R.layout.dialog_text);
        adapter.setItemTextResource(R.id.dialog_text);
        // Three visible rows show every label at once.
        genderWV.setVisibleItems(3);
        adapter.setTextColor(Color.parseColor("#cccccc"));
        genderWV.setViewAdapter(adapter);
        genderWV.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Passes the newly selected label to setColor on each change.
                genderWV.setColor(adapter.getItemText(genderWV.getCurrentItem()).toString());
            }
        });
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }
}
