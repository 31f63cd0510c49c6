/*
 * Shows match statistics as RecyclerView rows, one per StatFragment.DetaillData, each with a name,
 * home and guest values and two progress bars. onCreateViewHolder inflates item_stat, and
 * ButterKnife binds the Holder's fields. onBindViewHolder passes the row's title, values and
 * percent flag to setupItem. setupItem turns both values into each side's share of their sum, sets
 * the bars to those shares and restyles them through setProgressbar, which anchors the guest bar
 * on the left and the home bar on the right. The data list is held by reference, and adapterClean
 * clears it.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.activity.competition.StatFragment;

import java.math.BigDecimal;
import java.util.List;

/**
 * 数据统计适配器
 */
public class StatAdapterRec extends RecyclerView.Adapter<StatAdapterRec.Holder> {
    private LayoutInflater inflater;
    private List<StatFragment.DetaillData> datas;
    private String homeColor = "#653399";
    private String guestColor = "#653399";
    private Context context;

    public StatAdapterRec(Context cont, List<StatFragment.DetaillData> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(cont);
        this.context = cont;
    }

    public class Holder extends RecyclerView.ViewHolder {
        /**
         * Fields are package-visible so the generated ViewBinder can assign them.
         */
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

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        Holder holder = new Holder(inflater.inflate(R.layout.item_stat, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StatFragment.DetaillData data = datas.get(position);
        setupItem(data.tittle, data.homeGoal, data.guestGoal, data.perent, holder);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (datas == null || datas.size() <= 0) {
            return 0;
        } else {
            return datas.size();
        }
    }

    /**
     * @param statName    统计名字
     * @param homeText    主队统计数
     * @param guestText   客队统计数
     * @param showPercent 是否计算百分比
     * @param holder      得到bean类赋值
     */
    private void setupItem(String statName, String homeText, String guestText, boolean showPercent, Holder holder) {
        // Null or empty values count as "0" both for display and for the sums.
        if (guestText == null || "".equals(guestText)) {
            guestText = "0";
        }
        if (homeText == null || "".equals(homeText)) {
            homeText = "0";
        }
        float homenum = 0.0F;
        float guestnum = 0.0F;
        try {
            // 主队
            if (homeText.equals("0") || !homeText.contains(":")) {
                homenum = Float.valueOf(homeText);
            } else {
                homenum = Float.valueOf(homeText.replace(":", "."));
            }

            // 客队
            if (guestText.equals("0") || !guestText.contains(":")) {
                guestnum = Float.valueOf(guestText);
            } else {
                guestnum = Float.valueOf(guestText.replace(":", "."));
            }
        } catch (NumberFormatException e) {
            guestnum = 0.0f;
        } catch (StringIndexOutOfBoundsException e) {
            guestnum = 0.0f;
        }
        // Shares of the sum in percent: home 3 and guest 1 give 75 and 25. A zero sum gives 0 for
        // both instead of dividing by zero.
        float sumNum = homenum + guestnum;
        float homePersent = sumNum == 0 ? 0.0f : new Float((homenum * 100 / sumNum));
        float guestPersent = sumNum == 0 ? 0.0f : new Float((guestnum * 100 / sumNum));


        BigDecimal b1 = new BigDecimal(homePersent);
        BigDecimal b2 = new BigDecimal(guestPersent);

        // 设置进度条长度
        float pv1 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        float pv2 = b2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        float percentHome = 0.0f;
        float percentGuest = 0.0f;
        try {
            // 设置文本
            b1 = new BigDecimal(Float.valueOf(homeText).floatValue() * 1.0f);
            percentHome = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            b1 = new BigDecimal(Float.valueOf(guestText).floatValue() * 1.0f);
            percentGuest = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (NumberFormatException e) {
        }
        holder.tvStatName.setText(statName);
        // With showPercent off, the raw text is shown unchanged apart from the "0" defaults.
        if (showPercent) {
            holder.tvStatHome.setText(percentHome + "%");
        } else {
            holder.tvStatHome.setText(homeText);
        }
        if (showPercent) {
            holder.tvStatGuest.setText(percentGuest + "%");
        } else {
            holder.tvStatGuest.setText(guestText);
        }
        holder.pbGuestStat.setProgress((int) pv2);
        holder.pbHomeStat.setProgress((int) pv1);
        this.setProgressbar(holder.pbGuestStat, guestColor, true);
        this.setProgressbar(holder.pbHomeStat, homeColor, false);
    }

    /**
     * 设置进度条
     *
     * @param pb
     * @param color
     * @param isGuest
     */
    private void setProgressbar(ProgressBar pb, String color, boolean isGuest) {
        // Replaces the bar's drawable with three layers: two transparent ones registered as
        // background and secondary progress, and a ScaleDrawable as progress, so only the filled
        // part is visible.
        LayerDrawable layerDrawable = null;
        ColorDrawable progressDrawable = new ColorDrawable(Color.TRANSPARENT);// 进度
        ColorDrawable secondaryProgressDrawable = new ColorDrawable(
                Color.TRANSPARENT);// 次进度
        try {
            ScaleDrawable scaleDrawable = null;
            // The ScaleDrawable scales width fully (1.0) and leaves height unscaled (-1). Gravity
            // LEFT makes the guest fill grow from the left and Gravity RIGHT makes the home fill
            // grow from the right, so the two bars extend from opposite sides.
            if (isGuest) {// 有角的一端
                scaleDrawable = new ScaleDrawable(context
                        .getResources().getDrawable(
                                R.drawable.match_data_guest),
                        Gravity.LEFT, 1.0f, -1);
            } else {
                scaleDrawable = new ScaleDrawable(context
                        .getResources().getDrawable(
                                R.drawable.match_data_home), Gravity.RIGHT,
                        1.0f, -1);
            }
            layerDrawable = new LayerDrawable(new Drawable[]{
                    secondaryProgressDrawable, progressDrawable, scaleDrawable});
            // The ids tell ProgressBar which layer receives the progress level; only the layer at
            // index 2 is scaled by it.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            pb.setProgressDrawable(layerDrawable);
        } catch (StringIndexOutOfBoundsException e) {
        }
    }

    /**
     * 资源回收
     */
    public void adapterClean() {
        // Clears the caller's own list, since the constructor kept that reference, and then drops
        // it, after which getItemCount returns 0. setProgressbar needs context, so no row can be
        // bound after this call.
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        context = null;
    }
}
