/*
 * Fills the rows of a league standings list from LeagueTable entries, one entry per row position.
 * getItemView supplies the row layout, and initItemView rebinds the adapter's view fields to a
 * given row before writing the rank, club, logo and match figures and applying the highlight
 * rules. The view fields are shared by all rows and point only at the row being filled, so each
 * text and colour a row needs must be set inside that call.
 */
package com.cymevio.taida.ui.adapter.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.LeagueTable;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClubRankAdapter extends BaseAdapter<List> {

    @Bind(R.id.tvStandingsRank)
    TextView tvStandingsRank;
    @Bind(R.id.tvStandingsClub)
    TextView tvStandingsClub;
    @Bind(R.id.ivClubLogo)
    ImageView ivClubLogo;
    @Bind(R.id.tvStandingsMatch)
    TextView tvStandingsMatch;
    @Bind(R.id.tvStandingsWin)
    TextView tvStandingsWin;
    @Bind(R.id.tvStandingsDraw)
    TextView tvStandingsDraw;
    @Bind(R.id.tvStandingsLose)
    TextView tvStandingsLose;
    @Bind(R.id.tvStandingsTotal)
    TextView tvStandingsTotal;
    @Bind(R.id.tvStandingsDifference)
    TextView tvStandingsDifference;
    @Bind(R.id.tvStandingsPoint)
    TextView tvStandingsPoint;
    @Bind(R.id.llHead)
    LinearLayout llHead;

    /**
     * Entries in display order, where list index i is row i. May be null, which getCount reports
     * as zero rows.
     */
    List<LeagueTable> list;

    public ClubRankAdapter(Context ctx, List<LeagueTable> list) {
        super(ctx);
        this.list = list;
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        // Repoints every @Bind field at the children of this convertView, so the writes below land
        // in this row only.
        ButterKnife.bind(this, convertView);
        // An empty list or a position past the end leaves the row untouched.
        if (list != null && list.size() > 0 && position < list.size()) {
            // Appending "" gives the text form, so a numeric value is not passed to the
            // resource-id overload of setText.
            tvStandingsRank.setText(list.get(position).ranking + "");
            tvStandingsClub.setText(list.get(position).name);
            // With a logo URL, Picasso shows the default drawable while loading and on failure.
            // Without one, the default is set directly.
            if (list.get(position) != null && list.get(position).logo != null && !list.get(position).logo.equals("")) {
                Picasso.with(ctx)
                        .load(list.get(position).logo)
                        .error(R.drawable.default_news_bg)
                        .placeholder(R.drawable.default_news_bg)
                        .into(ivClubLogo);
            } else {
                ivClubLogo.setImageResource(R.drawable.default_news_bg);

            }
            tvStandingsMatch.setText(list.get(position).round + "");
            tvStandingsWin.setText(list.get(position).wins + "");
            tvStandingsDraw.setText(list.get(position).ties + "");
            tvStandingsLose.setText(list.get(position).loses + "");
            // Goals for and against share one cell, e.g. goals 30 and goalsA 12 show as "30/12".
            tvStandingsTotal.setText(list.get(position).goals + "/" + list.get(position).goalsA);
            tvStandingsDifference.setText(list.get(position).goalsD + "");
            tvStandingsPoint.setText(list.get(position).points + "");

            // Rows 0 to 3 get their own rank badge drawables. Every later row gets a transparent
            // rank background, white text and a transparent llHead.
            if (position < 4) {
                switch (position) {
                    case 0:
                        tvStandingsRank.setBackgroundResource(R.drawable.first);
                        break;
                    case 1:
                        tvStandingsRank.setBackgroundResource(R.drawable.two);
                        break;
                    case 2:
                        tvStandingsRank.setBackgroundResource(R.drawable.three);
                        break;
                    case 3:
                        tvStandingsRank.setBackgroundResource(R.drawable.four);
                        break;
                }
            } else {
                tvStandingsRank.setBackgroundColor(Color.TRANSPARENT);
                setTextColor(Color.WHITE);
                llHead.setBackgroundColor(Color.TRANSPARENT);
            }
            // Runs after the badge step, so it wins. A home-club row at position 1 loses its "two"
            // badge to a transparent background, and llHead gets translucent black (alpha 0x30).
            // Any other row's llHead is reset to transparent.
            if (list.get(position).clubId == ClubConfig.HomeClubID) {
                tvStandingsRank.setBackgroundColor(Color.TRANSPARENT);
                llHead.setBackgroundColor(0x30000000);
            } else {
                llHead.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.item_club_standings, null);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * Applies one colour to all nine text cells of the row; the logo is not affected.
     */
    private void setTextColor(int color) {
        tvStandingsRank.setTextColor(color);
        tvStandingsClub.setTextColor(color);
        tvStandingsMatch.setTextColor(color);
        tvStandingsWin.setTextColor(color);
        tvStandingsDraw.setTextColor(color);
        tvStandingsLose.setTextColor(color);
        tvStandingsTotal.setTextColor(color);
        tvStandingsDifference.setTextColor(color);
        tvStandingsPoint.setTextColor(color);

    }

}
