/*
 * Fills the rows of a player leaderboard from PlayerData entries. getItemView supplies the row
 * layout. initItemView rebinds the shared view fields to the given row, then writes the rank,
 * player, club, one count figure and the logo, and marks the home club's row.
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
import com.cymevio.taida.entity.data.PlayerData;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;

public class PlayerRankAdapter extends BaseAdapter<List> {

    @Bind(R.id.tvStandingsRank)
    TextView tvStandingsRank;
    @Bind(R.id.tvStandingsPlayerName)
    TextView tvStandingsPlayerName;
    @Bind(R.id.tvStandingsClub)
    TextView tvStandingsClub;
    @Bind(R.id.tvStandingsCount)
    TextView tvStandingsCount;
    @Bind(R.id.ivClubLogo)
    ImageView ivClubLogo;
    @Bind(R.id.llHead)
    LinearLayout llHead;

    /**
     * Entries in display order; a null list gives zero rows through getCount.
     */
    List<PlayerData> list;

    public PlayerRankAdapter(Context ctx, List<PlayerData> list) {
        super(ctx);
        this.list = list;
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        ButterKnife.bind(this, convertView);
        if (list != null) {

            // Observable.just with no scheduler delivers the single entry to the lambda
            // synchronously, so the row is filled before initItemView returns.
            Observable.just(list.get(position)).subscribe(data -> {
                tvStandingsRank.setText(data.ranking + "");
                tvStandingsPlayerName.setText(data.playerName);
                tvStandingsClub.setText(data.clubName);

                // show assists when the player has no goals
                if (data.goals == 0) {
                    // E.g. goals 0 and assistants 3 gives "3", while goals 5 gives "5" whatever
                    // the assists.
                    tvStandingsCount.setText(data.assistants + "");

                } else {
                    tvStandingsCount.setText(data.goals + "");
                }

                // A null or empty logo skips Picasso and sets the default drawable. Otherwise that
                // drawable shows while loading and on failure.
                if (data.clubLogo != null && !data.clubLogo.equals("")) {
                    Picasso.with(ctx)
                            .load(data.clubLogo)
                            .error(R.drawable.default_news_bg)
                            .placeholder(R.drawable.default_news_bg)
                            .into(ivClubLogo);
                } else {
                    ivClubLogo.setImageResource(R.drawable.default_news_bg);

                }
                // The home-club row gets a translucent black tint (alpha 0x30) and keeps its
                // current text colour. Every other row gets white text and a transparent
                // background.
                if (ClubConfig.HomeClubID == list.get(position).clubId) {
                    llHead.setBackgroundColor(0x30000000);
                } else {
                    setTextColor(Color.WHITE);
                    llHead.setBackgroundColor(Color.TRANSPARENT);
                }

            });

        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.item_player_standings, null);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Sets one colour on the four text cells; the logo is not affected.
     */
    private void setTextColor(int color) {
        tvStandingsRank.setTextColor(color);
        tvStandingsClub.setTextColor(color);
        tvStandingsPlayerName.setTextColor(color);
        tvStandingsCount.setTextColor(color);
    }
}
