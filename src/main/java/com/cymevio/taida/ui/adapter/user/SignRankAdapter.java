/*
 * Shows sign-in ranking rows with rank number, avatar, nickname, level and a day count. The row
 * whose userId equals the id passed to UserId gets a visible highlight view. Missing values fall
 * back to blanks, "Lv.0" or "0天". Avatars are loaded after layout so the image URL can be scaled
 * to the view's measured size.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.SignRankEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.util.PicassoManager;

public class SignRankAdapter extends BaseAdapter<SignRankEntity.Tag> {


    /**
     * An empty id means no row is highlighted; UserId replaces it and redraws every row.
     */
    private String userId="";
    public SignRankAdapter(Context ctx) {
        super(ctx);

    }
    public void UserId(String id){
        this.userId=id;
        notifyDataSetChanged();

    }
    public void ClearList(){
        this.libraryAdapterList.clear();
        notifyDataSetChanged();
    }


    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_sign_rank_item_new, null);
    }

    @Override
    public void initItemView(final int position, View contentView, ViewGroup parent) {
        super.initItemView(position, contentView, parent);
         TextView num=(TextView)contentView.findViewById(R.id.activity_sign_rank_item_num);
        final RoundAngleImageView activity_sign_rank_item_user_icon=(RoundAngleImageView) contentView.findViewById(R.id.activity_sign_rank_item_user_icon);
        TextView name=(TextView)contentView.findViewById(R.id.activity_sign_rank_item_name);
        TextView type=(TextView)contentView.findViewById(R.id.activity_sign_rank_item_type);
        TextView days=(TextView)contentView.findViewById(R.id.activity_sign_rank_item_days);
        View view=contentView.findViewById(R.id.activity_sign_rank_item_view);
        // All three branches set the same white text colours and differ only in the highlight
        // view's visibility. For example, with userId "42", only a row whose userId is "42" gets
        // VISIBLE. INVISIBLE keeps the row's layout unchanged for the other rows.
        if(!CheckUtil.isEmpty(userId)){
            if(userId.equals(libraryAdapterList.get(position).userId)){
                view.setVisibility(View.VISIBLE);
                num.setTextColor(Color.parseColor("#ffffff"));
                name.setTextColor(Color.parseColor("#ffffff"));
                days.setTextColor(Color.parseColor("#ffffff"));
            }else {
                view.setVisibility(View.INVISIBLE);
                num.setTextColor(Color.parseColor("#ffffff"));
                name.setTextColor(Color.parseColor("#ffffff"));
                days.setTextColor(Color.parseColor("#ffffff"));

            }

        }else {
            view.setVisibility(View.INVISIBLE);
            num.setTextColor(Color.parseColor("#ffffff"));
            name.setTextColor(Color.parseColor("#ffffff"));
            days.setTextColor(Color.parseColor("#ffffff"));
        }
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).level)){
            type.setText("Lv."+libraryAdapterList.get(position).level);
        }else {
            // A missing level is shown as level zero rather than leaving text from an earlier
            // bind.
            type.setText("Lv."+0);
        }
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).portrait)){
            // load after layout so the measured size is known for the scaled image URL
            final String portrait = libraryAdapterList.get(position).portrait;
            activity_sign_rank_item_user_icon.post(new Runnable() {
                @Override
                public void run() {
                    int height = activity_sign_rank_item_user_icon.getMeasuredHeight();
                    int width = activity_sign_rank_item_user_icon.getMeasuredWidth();
                    PicassoManager.setImage(
                            ctx,
                            PicassoManager.getScaledImageUrl(portrait, width, height),
                            R.drawable.circle_list_user_icon,
                            R.drawable.circle_list_user_icon,
                            activity_sign_rank_item_user_icon);
                }
            });

        }else {
            // Sets the default drawable directly; nothing is posted when there is no portrait.
            activity_sign_rank_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
        }

        // An empty rank clears the text, while an empty maxDays below is shown as 0 days.
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).rank)){
            num.setText(""+libraryAdapterList.get(position).rank);
        }else {
            num.setText("");
        }
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).nickName)){
            name.setText(libraryAdapterList.get(position).nickName);
        }else {
            name.setText("");
        }
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).maxDays)){
            days.setText(libraryAdapterList.get(position).maxDays+"天");
        }else {
            days.setText(0+"天");
        }

    }


}
