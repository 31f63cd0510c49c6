/*
 * Shows followed users as a checkable list for picking people to @-mention, with a limit of five.
 * Each item's isSelect flag drives its CheckBox. Two parallel lists, nameList and idList, collect
 * the chosen nicknames and ids and are handed to PointListener.onCheck after every change. The id
 * list passed to the constructor is matched against each row's user id to set the item's isEq
 * flag.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.AttentionEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.util.PicassoManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PointListAdapter extends BaseAdapter<AttentionEntity.Data> {
    private PointListener listener;
    /**
     * nameList and idList are kept index-aligned: entries are added together and removed together
     * in the click handler.
     */
    List<String> nameList = new ArrayList<String>();
    List<String> idList = new ArrayList<String>();
    private List<String> id = new ArrayList<String>();

    public PointListAdapter(Context ctx, List<String> list, PointListener listener) {
        super(ctx);
        this.listener = listener;
        id = list;
    }

    public void ClearList() {
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties only the two selection lists; the items' isSelect flags are left as they are.
     */
    public void ClearSelection() {
        nameList.clear();
        idList.clear();
    }

    public void NotifyList() {
        notifyDataSetChanged();
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_point_item, null);
    }

    @Override
    public void initItemView(final int i, View view, ViewGroup viewGroup) {
        super.initItemView(i, view, viewGroup);

        final RoundAngleImageView activity_point_item_icon = (RoundAngleImageView) view.findViewById(R.id.activity_point_item_icon);
        TextView activity_point_item_name = (TextView) view.findViewById(R.id.activity_point_item_name);
        final LinearLayout activity_point_item_check = (LinearLayout) view.findViewById(R.id.activity_point_item_check);
        ImageView activity_point_item_taglist  = (ImageView) view.findViewById(R.id.activity_point_item_taglist);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The CheckBox ignores taps itself; its state is set only from code, and the whole row
        // container handles the click.
        checkBox.setClickable(false);

        if(!CheckUtil.isEmpty(libraryAdapterList.get(i).user)){

            if(libraryAdapterList.get(i).user.tagList == null || libraryAdapterList.get(i).user.tagList.size() == 0){
                activity_point_item_taglist.setVisibility(View.GONE);
            } else {
                activity_point_item_taglist.setVisibility(View.VISIBLE);
                // Only the first tag's icon is shown.
                Picasso.with(ctx).load(libraryAdapterList.get(i).user.tagList.get(0).iconUrl + "").placeholder(null).error(R.drawable.shape_error).into(activity_point_item_taglist);
            }

            if (!CheckUtil.isEmpty(libraryAdapterList.get(i).user.nickName)) {
                activity_point_item_name.setText(libraryAdapterList.get(i).user.nickName);
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(i).user.avatar)) {
                final String avatar = libraryAdapterList.get(i).user.avatar;
                // Loading is posted so it runs after layout, when the icon's measured width and
                // height are available to build the scaled image URL.
                activity_point_item_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(avatar, activity_point_item_icon.getMeasuredWidth(), activity_point_item_icon.getMeasuredHeight()), R.drawable.circle_list_user_icon, R.drawable.circle_list_user_icon, activity_point_item_icon);
                    }
                });
            } else {
                activity_point_item_icon.setImageResource(R.drawable.circle_list_user_icon);
            }
        }
        // Restores the check mark from the item's flag so a re-bound row shows its saved state.
        if(libraryAdapterList.get(i).isSelect){
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // Marks the item isEq when its user id appears in the constructor's list; this adapter
        // only ever sets the flag to true.
        if(!CheckUtil.isEmpty(id) && libraryAdapterList.get(i).user != null){
            for(int j = 0; j < id.size(); j++){
                if(id.get(j).equals(libraryAdapterList.get(i).user.userId)){
                    libraryAdapterList.get(i).isEq = true;
                }
            }
        }
        activity_point_item_check.setTag(i);
        activity_point_item_name.setTag(i);


        activity_point_item_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting sets the flag and check mark first, then reverts both if five users
                // are already chosen. For example, with five ids in idList, a sixth tap ends
                // unchecked and shows a toast.
                if(!libraryAdapterList.get(i).isSelect){
                    libraryAdapterList.get(Integer.parseInt("" + view.getTag())).isSelect = true;
                    checkBox.setChecked(true);
                    if(idList.size() >= 5) {
                        checkBox.setChecked(false);
                        libraryAdapterList.get(Integer.parseInt("" + view.getTag())).isSelect = false;
                        ToastUtil.toast("@的不能超过5人");
                    }else {
                        // Duplicates are detected by comparing the row's trimmed displayed name
                        // with nameList. When the name is already present, nothing is added, but
                        // the listener is still notified.
                        boolean flag = false;
                        for (int j = 0; j < nameList.size(); j++) {
                            if (activity_point_item_name.getText().toString().trim().equals(nameList.get(j))) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            nameList.add(libraryAdapterList.get(Integer.parseInt("" + view.getTag())).user.nickName);
                            idList.add(libraryAdapterList.get(Integer.parseInt("" + view.getTag())).user.userId);
                        }
                        if (listener != null) {
                            listener.onCheck(idList, nameList);
                        }
                    }
                }else{
                    // Deselecting removes every nameList entry equal to the row's displayed name,
                    // removes the idList entry at the same index, and then reports the updated
                    // lists.
                    checkBox.setChecked(false);
                    for (int j = 0; j < nameList.size(); j++) {
                        if (activity_point_item_name.getText().toString().trim().equals(nameList.get(j))) {
                            nameList.remove(j);
                            idList.remove(j);
                        }
                    }
                    libraryAdapterList.get(Integer.parseInt("" + view.getTag())).isSelect = false;
                    if(listener != null){
                        listener.onCheck(idList, nameList);
                    }
                }
            }
        });
    }

    public interface PointListener {
        void onCheck(List<String> idList, List<String> nameList);
    }

}
