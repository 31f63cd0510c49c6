package com.cymevio.taida.ui.adapter.competition;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.MatchStat;
import com.cymevio.taida.ui.common.BaseAdapter;

import java.math.BigDecimal;
import java.util.List;

/**
 * 比赛数据
 */
public class StatAdapter extends BaseAdapter<List> {

    @Bind(R.id.tvStatName)
    TextView tvStatName;
    @Bind(R.id.tvStatHome)
    TextView tvStatHome;
    @Bind(R.id.tvStatGuest)
    TextView tvStatGuest;
    @Bind(R.id.pbHomeStat)
    ProgressBar pbHomeStat;
    @Bind(R.id.pbGuestStat)
    ProgressBar pbGuestStat;

    List<MatchStat.TagBean> list;
    //主队颜色
    String homeColor = "#653399";
    //客队颜色
    String guestColor = "#653399";
    private int isHome = 0;
    private int isGust = 1;
    /**
     * Must stay equal to the number of switch cases (0 to 17), or rows stay blank or are missing.
     */
    private int count = 18;

    public StatAdapter(Context ctx, List<MatchStat.TagBean> data) {
        super(ctx);
        list = data;
    }


    @Override
    public void initItemView(int position, View view, ViewGroup viewGroup) {
        // Rebinds the fields to this row's view on every call. setupItem writes through these
        // fields, so this must run first.
        ButterKnife.bind(this, view);
        // The first entry's clubType picks the home side: "1" means entry 0 is home and entry 1 is
        // guest, anything else swaps them. A null clubType or an empty list keeps the indexes from
        // the previous call.
        if (list != null && list.size() != 0 && list.get(0).clubType != null) {
            if (list.get(0).clubType.equals("1")) {
                isHome = 0;
                isGust = 1;
            } else {
                isHome = 1;
                isGust = 0;
            }
        }

        switch (position) {
            case 0:
                setupItem("控球率", list.size() > isHome ? list.get(isHome).possession : "0",
                        list.size() > isGust ? list.get(isGust).possession : "0", true);
                break;
            case 1:
                setupItem("射门总数", list.size() > isHome ? list.get(isHome).toShoot : "0",
                        list.size() > isGust ? list.get(isGust).toShoot : "0", false);
                break;
            case 2:
                setupItem("射正球门", list.size() > isHome ? list.get(isHome).inTarget : "0",
                        list.size() > isGust ? list.get(isGust).inTarget : "0", false);
                break;

            case 3:
                setupItem("传球次数", list.size() > isHome ? list.get(isHome).passTimes : "0",
                        list.size() > isGust ? list.get(isGust).passTimes : "0", false);
                break;
            case 4:
                setupItem("传球成功率", list.size() > isHome ? list.get(isHome).passCompl : "0",
                        list.size() > isGust ? list.get(isGust).passCompl : "0", true);
                break;
            case 5:
                setupItem("点球次数", list.size() > isHome ? list.get(isHome).spotKick : "0",
                        list.size() > isGust ? list.get(isGust).spotKick : "0", false);
                break;
            case 6:
                setupItem("任意球", list.size() > isHome ? list.get(isHome).freeKick : "0",
                        list.size() > isGust ? list.get(isGust).freeKick : "0", false);
                break;
            case 7:
                setupItem("角球", list.size() > isHome ? list.get(isHome).corner : "0", list.size() > isGust ? list.get(isGust).corner : "0", false);
                break;
            case 8:
                setupItem("界外球", list.size() > isHome ? list.get(isHome).outOfBounds : "0", list.size() > isGust ? list.get(isGust).outOfBounds : "0", false);
                break;
            case 9:
                setupItem("越位", list.size() > isHome ? list.get(isHome).offside : "0", list.size() > isGust ? list.get(isGust).offside : "0", false);
                break;
            case 10:
                setupItem("犯规", list.size() > isHome ? list.get(isHome).fouls : "0", list.size() > isGust ? list.get(isGust).fouls : "0", false);
                break;
            case 11:
                setupItem("黄牌", list.size() > isHome ? list.get(isHome).yellowCards : "0", list.size() > isGust ? list.get(isGust).yellowCards : "0", false);
                break;
            case 12:
                setupItem("红牌", list.size() > isHome ? list.get(isHome).redCards : "0", list.size() > isGust ? list.get(isGust).redCards : "0", false);
                break;
            case 13:
                setupItem("净比赛时间", list.size() > isHome ? list.get(isHome).pauses : "0", list.size() > isGust ? list.get(isGust).pauses : "0", false);
                break;
            case 14:
                setupItem("停顿次数", list.size() > isHome ? list.get(isHome).pauses : "0", list.size() > isGust ? list.get(isGust).pauses : "0", false);
                break;
            case 15:
                setupItem("抢断", list.size() > isHome ? list.get(isHome).steal : "0", list.size() > isGust ? list.get(isGust).steal : "0", false);
                break;
            case 16:
                setupItem("抢断成功率", list.size() > isHome ? list.get(isHome).stealRate : "0", list.size() > isGust ? list.get(isGust).stealRate : "0", true);
                break;
            case 17:
                setupItem("跑动距离", list.size() > isHome ? list.get(isHome).runningDis : "0", list.size() > isGust ? list.get(isGust).runningDis : "0", false);
                break;
        }
    }

    /**
     * percentTag adds "%" to the displayed values, but only when the raw text parses as a number.
     */
    private void setupItem(String statname, String stathome, String statguest, boolean percentTag) {
        // 数据为空时，赋值为"0"
        if (statguest == null || "".equals(statguest)) {
            statguest = "0";
        }
        if (stathome == null || "".equals(stathome)) {
            stathome = "0";
        }
        //主队数据转化为float
        float home = 0.0f;
        //客队数据转化为float
        float guest = 0.0f;
        //用于显示主队数据
        float h = 0.0f;
        //用于显示客队数据
        float g = 0.0f;
        /*
        将String类型数据转化为float，如果类型不合理，跳过不执行
         */
        try {
            // A value such as "55:30" becomes 55.30 for the bars only; the displayed text is
            // unchanged.
            if (!stathome.equals("0") && stathome.contains(":")) {
                home = Float.valueOf(stathome.replace(":", "."));
            } else {
                home = Float.valueOf(stathome);
            }
            if (!statguest.equals("0") && statguest.contains(":")) {
                guest = Float.valueOf(statguest.replace(":", "."));
            } else {
                guest = Float.valueOf(statguest);
            }

        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
        }

        // Each bar is that side's share of the sum, scaled to 100. For example, 6 and 4 give 60.0
        // and 40.0. A zero sum leaves both bars empty.
        float total = home + guest;
        // 处理 分母为0的情况


        if (total == 0) {

            home = 0;

        } else {

            home = 100 * home / total;

        }


        if (total == 0) {

            guest = 0;

        } else {

            guest = 100 * guest / total;

        }


        BigDecimal b1 = new BigDecimal(home);   //设置保留小数位数
        BigDecimal b2 = new BigDecimal(guest);
        home = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        guest = b2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        try{
            // Parses the raw text without the colon replacement. A colon value throws here, so the
            // row falls back to the raw text without "%".
            h = new BigDecimal(Float.valueOf(stathome) * 1f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            g = new BigDecimal(Float.valueOf(statguest) * 1f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }catch(NumberFormatException e){
            percentTag = false;
        }

        tvStatName.setText(statname);
        if (percentTag) { // 数据带% ，其他的不带
            tvStatHome.setText(h + "%");
        } else {
            tvStatHome.setText(stathome);
        }
        tvStatGuest.setText(percentTag ? g + "%" : statguest);
        // The cast truncates: 66.7 becomes a progress of 66.
        pbGuestStat.setProgress((int) guest);
        pbHomeStat.setProgress((int) home);
        setProgressbar(pbGuestStat, guestColor, true);
        setProgressbar(pbHomeStat, homeColor, false);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * @param progressbar progressBar控件
     * @param color       进度条颜色
     * @param isLeft      进度是否靠左对齐
     */
    private void setProgressbar(ProgressBar progressbar, String color, boolean isLeft) {
        Drawable background = new ColorDrawable(Color.LTGRAY);
        Drawable secondaryProgress = new ColorDrawable(Color.LTGRAY);
        try {
            Drawable progress;
            if (isLeft) {
                // With scaleWidth 1 and gravity LEFT, the guest bar fills from the left. The home
                // bar uses RIGHT and fills from the right.
                progress = new ScaleDrawable(new ColorDrawable(Color.parseColor(color)), Gravity.LEFT, 1, -1);
            } else {
                progress = new ScaleDrawable(new ColorDrawable(Color.parseColor(color)), Gravity.RIGHT, 1, -1);
            }
            LayerDrawable ld = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.secondaryProgress);
            ld.setId(2, android.R.id.progress);
            progressbar.setProgressDrawable(ld);
        } catch (StringIndexOutOfBoundsException e) {
        }
    }

    @Override
    public View getItemView() {
        // A fresh view is inflated for each row; initItemView then binds the fields to it.
        return View.inflate(ctx, R.layout.item_stat, null);
    }

}
