/*
 * Lets the user pick a province, city and district on three linked wheels, then returns or saves
 * the choice. The province_data.xml asset is parsed once into parallel province name and code
 * arrays, into maps from province name or code to city arrays, and into maps from city code to
 * district-name and zip-code arrays. Turning the province wheel rebuilds the city adapter and then
 * the district adapter, each reset to its first row, while the mCurrent fields track the pick. The
 * done click either hands an address string back to the caller or first sends the ids to the
 * user-info service.
 */
package com.cymevio.taida.ui.util;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.WheelModel.CityModel;
import com.cymevio.taida.entity.WheelModel.DistrictModel;
import com.cymevio.taida.entity.WheelModel.ProvinceModel;
import com.cymevio.taida.entity.WheelModel.service.XmlParserHandler;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.user.ModificationDataActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.wheel.OnWheelChangedListener;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.util.wheel.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseAddressDialog extends BaseActivity implements OnWheelChangedListener {

    public static final int INTENT_CODE = 502;
    /**
     * Key under which the address string is put in the result intent, both by sendData and by the
     * success callback of initData.
     */
    public static final String INTENT_ENTITY = "intent_entity";

    /**
     * Set in onCreate from the boolean "order" extra, which defaults to false; when true, the done
     * click skips the server update and only returns the address.
     */
    public boolean from_order = false;

    @Bind(R.id.wvProvince)
    WheelView provinceWV;
    private ArrayWheelAdapter provinceAdapter;

    @Bind(R.id.wvCity)
    WheelView cityWV;
    private ArrayWheelAdapter cityAdapter;

    @Bind(R.id.wvDistrict)
    WheelView districtWV;
    private ArrayWheelAdapter districtAdapter;
    @Bind(R.id.tvClose)
    TextView tvClose;
    @Bind(R.id.tvDone)
    TextView tvDone;

    /**
     * Index i in both province arrays refers to the same province, which is also the province
     * wheel's item index.
     */
    protected String[] mProvinceDatas;
    protected String[] mProvinceDataId;
    /**
     * City names are keyed by province name and city codes by province code; for one province both
     * arrays line up index by index with the city wheel.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<>();
    protected Map<String, String[]> mCitisDatasId = new HashMap<>();

    /**
     * District names and the zip code arrays below are both keyed by city code, so cities that
     * share a name keep separate entries.
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<>();
    /**
     * Keyed by district name, so a later district with the same name replaces the zip code of an
     * earlier one.
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<>();
    protected Map<String, String[]> mZipcodeDatasCode = new HashMap<>();

    /**
     * The current pick, set by initProvinceDatas, updateCities, pudataDistricts and onChanged and
     * read by DoneIntent; an empty string stands for no city or district.
     */
    protected String mCurrentProvinceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName = "";
    protected String mCurrentProvinceId;
    protected String mCurrentCityId;
    protected String mCurrentZipCode = "";

    public static ChooseAddressDialog newInstance() {
        ChooseAddressDialog dlg = new ChooseAddressDialog();
        return dlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_choose_address);
        from_order = getIntent().getBooleanExtra("order",false);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // All three wheels share this one listener; onChanged tells them apart by comparing
        // references.
        provinceWV.addChangingListener(this);
        cityWV.addChangingListener(this);
        districtWV.addChangingListener(this);
        // The province arrays must be filled before the adapter is built on mProvinceDatas and
        // before updateCities indexes them.
        initProvinceDatas();
        provinceAdapter = new ArrayWheelAdapter<String>(ChooseAddressDialog.this, mProvinceDatas) {
            protected void configureTextView(TextView textView) {
                super.configureTextView(textView);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        };

        provinceAdapter.setItemResource(R.layout.dialog_text);
        provinceAdapter.setItemTextResource(R.id.dialog_text);
        provinceWV.setViewAdapter(provinceAdapter);
        // Fills the city and district wheels for whichever province the wheel currently shows.
        updateCities();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade downward only: the province rebuilds cities and districts, a city
        // rebuilds districts, and a district only updates the current district and zip code.
        if (wheel == provinceWV) {
            updateCities();
        } else if (wheel == cityWV) {
            // Both keys of the current province are needed, because names are looked up by
            // province name and codes by province code; for example newValue 2 takes the third
            // city name and the third city code.
            String[] strings = mCitisDatasMap.get(mCurrentProvinceName);
            String[] code = mCitisDatasId.get(mCurrentProvinceId);
            if(strings!=null) {
                mCurrentCityName = strings[newValue];
                mCurrentCityId = code[newValue];
            }else {
                mCurrentCityName = "";
                mCurrentCityId = "";
            }
            pudataDistricts();
        } else {
            String[] districtData = mDistrictDatasMap.get(mCurrentCityId);
            String[] zipCodeData = mZipcodeDatasCode.get(mCurrentCityId);
            if(districtData!=null) {
                mCurrentDistrictName = districtData[newValue];
                mCurrentZipCode = zipCodeData[newValue];
            }else {
                mCurrentDistrictName = "";
                mCurrentCityId = "";
            }
        }

        // A second pass passes the text of the wheel's now current row to its setColor; the null
        // checks cover calls made before that wheel's adapter exists.
        if (wheel == provinceWV) {
            if(provinceAdapter!=null){
                provinceWV.setColor(provinceAdapter.getItemText(provinceWV.getCurrentItem()).toString());
            }
        } else if (wheel == cityWV) {
            if(cityAdapter!=null) {
                cityWV.setColor(cityAdapter.getItemText(cityWV.getCurrentItem()).toString());
            }
        } else if (wheel == districtWV) {
            if(districtAdapter!=null) {
                districtWV.setColor(districtAdapter.getItemText(districtWV.getCurrentItem()).toString());
            }
        }
    }

    private void updateCities() {
        // pCurrent indexes both province arrays, which are parallel.
        int pCurrent = provinceWV.getCurrentItem();
        mCurrentProvinceName = mProvinceDatas[pCurrent];
        mCurrentProvinceId = mProvinceDataId[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProvinceName);
        String[] cityId = mCitisDatasId.get(mCurrentProvinceId);
        // A province with no city entry gets a single blank row so the wheel still has one item
        // and index 0 exists.
        if (cities == null) {
            cities = new String[]{""};
            cityId = new String[]{""};
        }
        cityAdapter = new ArrayWheelAdapter<String>(this, cities) {
            protected void configureTextView(TextView textView) {
                super.configureTextView(textView);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        };

        cityAdapter.setItemResource(R.layout.dialog_text);
        cityAdapter.setItemTextResource(R.id.dialog_text);
        cityWV.setViewAdapter(cityAdapter);
        // Reset to the first city because the old position could exceed the length of the new
        // province's list.
        cityWV.setCurrentItem(0);

        if (CheckUtil.isEmpty(cities)) {
            mCurrentCityName = "";
            mCurrentCityId = "";
        } else {
            mCurrentCityName = cities[0];
            mCurrentCityId = cityId[0];
        }

        pudataDistricts();
    }

    private void pudataDistricts() {
        // The city wheel position is used to re-read both the city name and the city code from the
        // current province's arrays.
        int pCurrent = cityWV.getCurrentItem();
        String[] areasCode = null;
        String[] areas = null;
        // First branch: no city data at all while a province is set, so the district wheel is
        // hidden and blank. Second: the province has cities, so its districts are shown. Third:
        // the province has no city list, so it is hidden as well.
        if (CheckUtil.isEmpty(mCitisDatasMap) && !CheckUtil.isEmpty(mCurrentProvinceName)) {
            areas = new String[]{""};
            areasCode = new String[]{""};
            mCurrentDistrictName = "";
            mCurrentZipCode = "";
            districtWV.setVisibility(View.INVISIBLE);
        } else if (!CheckUtil.isEmpty(mCitisDatasMap.get(mCurrentProvinceName))) {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProvinceName)[pCurrent];
            mCurrentCityId = mCitisDatasId.get(mCurrentProvinceId)[pCurrent];
            // District names and zip codes are both looked up by city code. The two arrays
            // are read at the same index.
            areas = mDistrictDatasMap.get(mCurrentCityId);
            areasCode = mZipcodeDatasCode.get(mCurrentCityId);
            // A city code with no district entry gets one blank row, and the zip array is replaced
            // too so both keep the same length.
            if (areas == null) {
                areas = new String[]{""};
                areasCode = new String[]{""};
            }
            // Made visible here because an earlier pass may have hidden the wheel for a province
            // without cities.
            districtWV.setVisibility(View.VISIBLE);
            if (CheckUtil.isEmpty(areas)) {
                mCurrentDistrictName = "";
                mCurrentZipCode = "";
            } else {
                mCurrentDistrictName = areas[0];
                mCurrentZipCode = areasCode[0];
            }
        } else {
            areas = new String[]{""};
            areasCode = new String[]{""};
            districtWV.setVisibility(View.INVISIBLE);
            mCurrentDistrictName = "";
            mCurrentZipCode = "";
        }

        // Unlike the other two adapters, this override does not call super.configureTextView, so
        // only the colour, typeface and 18 sp size set here apply.
        districtAdapter = new ArrayWheelAdapter<String>(this, areas) {
            protected void configureTextView(TextView textView) {
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        };

        districtAdapter.setItemResource(R.layout.dialog_text);
        districtAdapter.setItemTextResource(R.id.dialog_text);
        districtWV.setViewAdapter(districtAdapter);
        // Reset to the first district for the same reason as the city wheel.
        districtWV.setCurrentItem(0);

        // Repeats the first-row pick after the reset, so the current district and zip code match
        // row 0 whichever branch ran.
        if (CheckUtil.isEmpty(areas)) {
            mCurrentDistrictName = "";
            mCurrentZipCode = "";
        } else {
            mCurrentDistrictName = areas[0];
            mCurrentZipCode = areasCode[0];
        }
    }

    /**
     * Parses the asset with a SAX parser and XmlParserHandler into provinces, each holding cities
     * that each hold districts, then flattens them into the arrays and maps. Any Throwable is
     * printed and swallowed, so on failure the arrays and maps keep whatever was filled before it,
     * and mProvinceDatas stays null if the failure comes before it is allocated.
     */
    protected void initProvinceDatas() {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getDataList();
            // 初始化默认选中的省、市、区
            if (provinceList != null && !provinceList.isEmpty()) {
                // Defaults come from the first province, its first city and that city's first
                // district.
                mCurrentProvinceName = provinceList.get(0).getName();
                mCurrentProvinceId = provinceList.get(0).getPrcode();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).getName();
                    mCurrentCityId = cityList.get(0).getCtcode();
                    List<DistrictModel> districtList = cityList.get(0).getDistrictList();
                    mCurrentDistrictName = districtList.get(0).getName();
                    mCurrentZipCode = districtList.get(0).getZipcode();
                }
            }
            // Both arrays are sized to the province count, so index i follows the order of
            // provinces in the XML.
            mProvinceDatas = new String[provinceList.size()];
            mProvinceDataId = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i] = provinceList.get(i).getName();
                mProvinceDataId[i] = provinceList.get(i).getPrcode();
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cityNames = new String[cityList.size()];
                String[] cityId = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                    cityId[j] = cityList.get(j).getCtcode();
                    List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                    String[] districtNameArray = new String[districtList.size()];
                    String[] codeNameArray = new String[districtList.size()];
                    DistrictModel[] districtArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        // 区/县对于的邮编，保存到mZipcodeDatasMap
                        mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        districtArray[k] = districtModel;
                        districtNameArray[k] = districtList.get(k).getName();
                        codeNameArray[k] = districtList.get(k).getZipcode();
                    }
                    // 市-区/县的数据，保存到mDistrictDatasMap
                    mDistrictDatasMap.put(cityId[j], districtNameArray);
                    // Zip codes are stored at the same index as the district names, so index k in
                    // both arrays refers to one district.
                    mZipcodeDatasCode.put(cityId[j], codeNameArray);
                }
                // 省-市的数据，保存到mCitisDatasMap
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
                mCitisDatasId.put(provinceList.get(i).getPrcode(), cityId);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }



    @OnClick(R.id.tvClose)
    void CloseIntent() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }

    @OnClick(R.id.tvDone)
    void DoneIntent() {
        // Each name is joined directly to its code, with levels separated by "-"; names P, C and D
        // with codes 11, 1101 and 100000 give "P11-C1101-D100000".
        final String address = mCurrentProvinceName + mCurrentProvinceId +
                "-" + mCurrentCityName + mCurrentCityId + "-" + mCurrentDistrictName + mCurrentZipCode;
        JsonObject object = new JsonObject();
        // The record id is read from a static field of ModificationDataActivity, and the district
        // id field carries the current zip code.
        object.addProperty("id", ModificationDataActivity.UpdataId);
        object.addProperty("provinceid", mCurrentProvinceId);
        object.addProperty("cityid", mCurrentCityId);
        object.addProperty("districtid", mCurrentZipCode);

        // Opened from an order, the pick is only returned; otherwise the user's stored address is
        // updated first.
        if(!from_order){
            initData(object, address);
        }else {
            sendData(address);
        }
    }

    private void sendData(String address) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_ENTITY, address);
        // RESULT_OK plus the address under INTENT_ENTITY is what the caller reads back.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void initData(JsonObject object, final String address) {
        // On success the address is returned and the screen closes whatever the response entity
        // holds; on failure the error is only logged and the screen stays open.
        RestClient.getInstance().putUserInfoService().putUserInfo(object, new Callback<ModificationDataEntity>() {
            @Override
            public void success(final ModificationDataEntity entity, Response response) {

                if (!CheckUtil.isEmpty(entity)) {
                    CheckUtil.isEmpty(entity.message);
                }
                Intent intent = new Intent();
                intent.putExtra(INTENT_ENTITY, address);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d("error==",error+"");
            }
        });
    }

}
