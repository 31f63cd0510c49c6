/*
 * Renders one row per follower entry, filling avatar, nickname, level, fan count, a signature or
 * verification line and a tag icon from the entry's fans object, and labels a follow-status
 * button. The status comes from two lists supplied through getState: if the row's fansId matches a
 * userId in the first, isAttented is set, and a match in the second sets isFansed. Both flags are
 * stored on the entries themselves, so they persist until getState resets them. Clicks on the
 * avatar or the status button pass the row's entry to the FansListener, found through the position
 * kept in the clicked view's tag.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.library.net.ImageLoading;
import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.AttentionEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.squareup.picasso.Picasso;

public class OtherFansAdapter extends BaseAdapter<AttentionEntity.Data> {

    /**
     * May be null; both click handlers check it before calling.
     */
    private FansListener listener;
    /**
     * Both lists start as empty entities, so initItemView can read their data before getState
     * runs; the isEmpty checks skip the matching loops until real lists arrive.
     */
    AttentionEntity attentionEntity=new AttentionEntity();
    AttentionEntity fanEntity=new AttentionEntity();

    public OtherFansAdapter(Context ctx, FansListener listener) {
        super(ctx);
        this.listener = listener;
    }
    /**
     * Empties the entry list held by BaseAdapter and redraws, leaving the two reference lists
     * unchanged.
     */
    public void ClearList(){
        this.libraryAdapterList.clear();
        notifyDataSetChanged();
    }

    /**
     * Resets every current entry's flags before redrawing, because initItemView only ever sets
     * them to true and would otherwise keep matches from the previous lists.
     */
    public void getState(String s,AttentionEntity aE,AttentionEntity fE){
        this.attentionEntity=aE;
        this.fanEntity=fE;
        for(int i=0;i<libraryAdapterList.size();i++){
            libraryAdapterList.get(i).isAttented=false;
            libraryAdapterList.get(i).isFansed=false;
        }
        notifyDataSetChanged();
    }


    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_attention_item, null);
    }

    @Override
    public void initItemView(int position, View contentView, ViewGroup parent) {
        super.initItemView(position, contentView, parent);
        final ImageView iconView = (ImageView) contentView.findViewById(R.id.activity_attention_item_icon);
        TextView usernameView = (TextView) contentView.findViewById(R.id.activity_attention_item_username);
        TextView rankView = (TextView) contentView.findViewById(R.id.activity_attention_item_rank);
        TextView fansView = (TextView) contentView.findViewById(R.id.activity_attention_item_fans);
        TextView fansstatusView = (TextView) contentView.findViewById(R.id.activity_attention_item_fans_status);
        ImageView tag_list_imageView=(ImageView) contentView.findViewById(R.id.activity_attention_item_user_taglist);
        final TextView signer_def=(TextView) contentView.findViewById(R.id.activity_attention_item_user_signer);
        final TextView signer_valued_vip=(TextView) contentView.findViewById(R.id.activity_attention_item_user_signercontent);
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).fans)) {

            // A signature counts as absent when it is null, empty or the literal text "null". When
            // present, both labels are shown; a usable vipinfo then overwrites them with the
            // verification prefix and the vipinfo text. vipinfo is therefore only shown for
            // entries that also have a signature.
            if(libraryAdapterList.get(position).fans.signature!=null&&!libraryAdapterList.get(position).fans.signature.equals("")&&!libraryAdapterList.get(position).fans.signature.equals("null")){
                signer_def.setVisibility(View.VISIBLE);
                signer_def.setText("");
                signer_valued_vip.setVisibility(View.VISIBLE);
                signer_valued_vip.setText("" + libraryAdapterList.get(position).fans.signature);
                if(libraryAdapterList.get(position).fans.vipinfo!=null&&!libraryAdapterList.get(position).fans.vipinfo.equals("null")&&!libraryAdapterList.get(position).fans.vipinfo.equals("")){
                    signer_def.setVisibility(View.VISIBLE);
                    signer_def.setText("认证信息:");
                    signer_valued_vip.setVisibility(View.VISIBLE);
                    signer_valued_vip.setText(libraryAdapterList.get(position).fans.vipinfo);
                }
            }
            else {
                // INVISIBLE keeps the row's spacing; the tag icon below uses GONE instead.
                signer_def.setVisibility(View.INVISIBLE);
                signer_valued_vip.setVisibility(View.INVISIBLE);
            }
            if (libraryAdapterList.get(position).fans.tagList==null||libraryAdapterList.get(position).fans.tagList.size()==0){
                tag_list_imageView.setVisibility(View.GONE);
            }else {
                tag_list_imageView.setVisibility(View.VISIBLE);
                // Only the first tag's icon is loaded. Passing null to placeholder leaves no
                // placeholder image, and shape_error is shown if the load fails.
                Picasso.with(ctx).load(libraryAdapterList.get(position).fans.tagList.get(0).iconUrl+"").placeholder(null).error(R.drawable.shape_error).into(tag_list_imageView);
            }
            // When the avatar is empty there is no else branch, so the icon keeps whatever it held
            // before.
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.avatar)) {
                ImageLoading.getInstance().
                        downLoadImage(iconView, libraryAdapterList.get(position).fans.avatar, R.drawable.fragment_user_icon);
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.nickName)) {
                usernameView.setText(libraryAdapterList.get(position).fans.nickName);
            } else {
                usernameView.setText("");
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.level)) {
                rankView.setText("Lv" + libraryAdapterList.get(position).fans.level);
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.fansCount)) {
                fansView.setText("粉" + libraryAdapterList.get(position).fans.fansCount);
            }
        }
        // The position is stored in the tag so that the click handler looks up the entry at click
        // time rather than capturing it.
        iconView.setTag(position);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });

        // A match by user id sets the flag to true. getState clears both flags when new lists
        // arrive; otherwise a flag stays true on that item across redraws.
        if (!CheckUtil.isEmpty(attentionEntity.data)) {
            for(int i=0;i<attentionEntity.data.size();i++){
                if(attentionEntity.data.get(i).userId.equals(libraryAdapterList.get(position).fansId)){
                    libraryAdapterList.get(position).isAttented=true;
                    break;
                }
            }
        }
        if (!CheckUtil.isEmpty(fanEntity.data)) {
            for(int i=0;i<fanEntity.data.size();i++){
                if(fanEntity.data.get(i).userId.equals(libraryAdapterList.get(position).fansId)){
                    libraryAdapterList.get(position).isFansed=true;
                    break;
                }
            }
        }
        // Four flag combinations map to three labels: both true gives the mutual-follow text,
        // isAttented alone gives the already-followed text, and the other two give "+关注". For
        // example, a fansId found only in fanEntity gives isAttented=false and isFansed=true, so
        // the row shows "+关注".
        if(libraryAdapterList.get(position).isAttented==true&&libraryAdapterList.get(position).isFansed==true){
            fansstatusView.setText("互为关注");
        } else if(libraryAdapterList.get(position).isAttented==false&&libraryAdapterList.get(position).isFansed==true) {
            fansstatusView.setText("+关注");
        }else if(libraryAdapterList.get(position).isAttented==true&&libraryAdapterList.get(position).isFansed==false) {
            fansstatusView.setText("已关注");
        } else if(libraryAdapterList.get(position).isAttented==false&&libraryAdapterList.get(position).isFansed==false) {
            fansstatusView.setText("+关注");
        }
        fansstatusView.setTag(position);
        fansstatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.AttentionClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
    }

    /**
     * Implemented by the screen that owns the adapter. Each method receives the full entry for the
     * clicked row.
     */
    public interface FansListener {
        void AttentionClick (AttentionEntity.Data data);
        void IconClick (AttentionEntity.Data data);
    }


}
