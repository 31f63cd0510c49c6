/*
 * Parses a wallpaper listing response into objects the caller supplies, then notifies a Handler.
 * The status fields go on wallPaperInfo. Each entry of tag.dateList becomes one TagBean with year
 * and month labels and a list of YearBean images, and is appended to tagBeenList. That list is
 * then set on tagbean, and tagbean on wallPaperInfo. Last, a Message goes to the handler with what
 * 300 when isUpdate is set and 200 otherwise.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cymevio.taida.entity.wallpaper.TagBean;
import com.cymevio.taida.entity.wallpaper.WallPaperInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectUtill {
    public void doJson(String json, Handler handler, WallPaperInfo wallPaperInfo, List<TagBean.YearBean> yearBeanlist, List<TagBean> tagBeenList,
                       WallPaperInfo.TagBean tagbean, boolean isUpdate, boolean ifup) throws JSONException {
        // With ifup set, earlier entries are dropped so the new result replaces them; otherwise
        // new entries are appended after the old ones.
        if (ifup) {
            tagBeenList.clear();
        }
        JSONObject jsonObject = new JSONObject(json);
        wallPaperInfo.setMessage((String) jsonObject.get("message"));
        // These casts need the exact JSON types, a number for errCode and a boolean for success,
        // or they throw ClassCastException; month below is read with getInt, which also accepts a
        // numeric string.
        wallPaperInfo.setErrCode((Integer) jsonObject.get("errCode"));
        wallPaperInfo.setSuccess((Boolean) jsonObject.get("success"));
        JSONObject get = jsonObject.getJSONObject("tag");
        JSONArray dateList = get.getJSONArray("dateList");
        // An entry with no keys keeps the list from the entry before it, or this argument for the
        // first entry.
        List<TagBean.YearBean> YearBeanlist = yearBeanlist;
        for (int i = 0; i < dateList.length(); i++) {
            TagBean tagBean = new TagBean();
            JSONObject jsonObject1 = (JSONObject) dateList.get(i);
            Iterator keysIt = jsonObject1.keys();
            while (keysIt.hasNext()) {
                String str = keysIt.next().toString();
                // Each key must have the form year-month, because a key without "-" throws on
                // split[1]. If an entry has several keys, each one overwrites the labels and the
                // list, so only the last key's values are kept.
                String[] split = str.split("-");
                tagBean.setYears(split[0] + "年");
                tagBean.setMouth(split[1] + "月");
                if (!TextUtils.isEmpty(str)) {
                    JSONArray keys = (JSONArray) jsonObject1.get(str);
                    // A fresh list for each key, so no two TagBeans share the same image list.
                    YearBeanlist = new ArrayList<>();

                    for (int j = 0; j < keys.length(); j++) {
                        TagBean.YearBean yearBean = new TagBean.YearBean();
                        JSONObject jsonObject11 = (JSONObject) keys.get(j);

                        yearBean.setBigPictureSrc(jsonObject11.getString("bigPictureSrc"));
                        yearBean.setId((Integer) jsonObject11.get("id"));
                        yearBean.setYear((Integer) jsonObject11.get("year"));
                        yearBean.setMonth(jsonObject11.getInt("month"));
                        yearBean.setMark(jsonObject11.getString("mark"));
                        yearBean.setDownloadCount((Integer) jsonObject11.get("downloadCount"));
                        yearBean.setSmallPictureSrc(jsonObject11.getString("smallPictureSrc"));
                        YearBeanlist.add(yearBean);
                    }
                }

            }
            tagBean.setYear(YearBeanlist);
            tagBeenList.add(tagBean);
        }
        tagbean.setDateList(tagBeenList);
        wallPaperInfo.setTag(tagbean);
        if (tagbean.getDateList() != null) {
            Message message = new Message();
            if (isUpdate) {
                message.what = 300;
            } else {
                message.what = 200;
            }
            handler.sendMessage(message);
        }
    }
}
