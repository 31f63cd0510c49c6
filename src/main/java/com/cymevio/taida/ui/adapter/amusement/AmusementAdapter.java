/*
 * Binds a list of AmusementDetail entries to RecyclerView rows, using one inflated
 * fragment_amusement_adapter layout per row. The constructor keeps the caller's list and a
 * LayoutInflater. onCreateViewHolder inflates a row, and MyHolder looks up its six child views
 * once. onBindViewHolder then fills those views from the entry at that position: name, a short
 * start–end date range, a joined marker, a colored state label and a Picasso-loaded picture. Row
 * taps reach whatever listener setOnItemClickListener stored last, because the click handler reads
 * the field only at tap time.
 */
package com.cymevio.taida.ui.adapter.amusement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AmusementAdapter extends RecyclerView.Adapter<AmusementAdapter.MyHolder> {

    private Context context;
    /**
     * The caller's list is stored directly, so getItemCount and every bind read whatever that list
     * holds at the moment they run.
     */
    List<AmusementDetail> listDatas;
    private onItemClickListener onItemClickListener;
    LayoutInflater layoutInflater;

    public AmusementAdapter(Context context, List<AmusementDetail> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, while viewGroup
        // still supplies the layout params for the root view.
        View view = layoutInflater.inflate(R.layout.fragment_amusement_adapter, viewGroup, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, final int position) {
        // An empty name clears the text view, so a recycled holder does not keep its earlier
        // text.
        if(!CheckUtil.isEmpty(listDatas.get(position).getActivityName())){
            myHolder.amusement_info_tv.setText(""+listDatas.get(position).getActivityName());
        }else {
            myHolder.amusement_info_tv.setText("");
        }
        // The dates are skipped if either time is null or the literal text "null". When skipped,
        // the date view is cleared.
        if(listDatas.get(position).getActivityStartTime()!=null && listDatas.get(position).getActivityEndTime()!=null &&
                !listDatas.get(position).getActivityStartTime().equals("null")  && !listDatas.get(position).getActivityEndTime().equals("null")){
            String[] str = listDatas.get(position).getActivityStartTime().split("-");
            String[] str2 = listDatas.get(position).getActivityEndTime().split("-");

            // Each time must split on '-' into at least three fields. The month is kept whole, and
            // the day field's first two characters follow a '/'.
            String date1 =str[1]+"/"+str[2].substring(0, 2);
            String date2 =str2[1]+"/"+str2[2].substring(0, 2);
            // The two short dates are joined by a single separator character, so a value shaped
            // like year-MM-DD hh:mm on each side shows as MM/DD, the separator, then MM/DD.
            myHolder.amusement_date_tv.setText(date1+"\uff0d"+date2);
        }else {
            myHolder.amusement_date_tv.setText("");
        }
        // Both branches set visibility, so a recycled row never keeps the joined marker from an
        // earlier entry.
        if(listDatas.get(position).isJoin()){
            myHolder.amusement_myactivity_iv.setVisibility(View.VISIBLE);
        }else {
            myHolder.amusement_myactivity_iv.setVisibility(View.GONE);
        }
        // State type 7 takes one text color with the textview_border background; any other state,
        // or a null context, takes the second color with textview_border2.
        if (listDatas.get(position).activityStateType == 7&&context!=null) {
            myHolder.amusement_isjion.setTextColor(0xff40cd90);

            myHolder.amusement_isjion.setBackground(context.getResources().getDrawable(R.drawable.textview_border));
        } else {
            myHolder.amusement_isjion.setTextColor(0xffffae31);
            myHolder.amusement_isjion.setBackground(context.getResources().getDrawable(R.drawable.textview_border2));
        }
        // Unlike the name, an empty state title leaves the label with whatever text it already
        // had.
        if(!CheckUtil.isEmpty(listDatas.get(position).getActivityStateTitle())){
            myHolder.amusement_isjion.setText(""+listDatas.get(position).getActivityStateTitle());
        }
        // A null or whitespace-only URL shows activity__bbg directly; otherwise Picasso shows the
        // same drawable as placeholder while loading and as fallback on error.
        if(listDatas.get(position).getActivityPicture()!=null && listDatas.get(position).getActivityPicture().trim().length()!=0){
            Picasso.with(context).load(listDatas.get(position).getActivityPicture()).error(R.drawable.activity__bbg)
                    .placeholder(R.drawable.activity__bbg).into(myHolder.amusement_img_iv);
        }else
        {
            myHolder.amusement_img_iv.setImageResource(R.drawable.activity__bbg);
        }
        // A new handler is set on each bind and captures this bind's position, so a tap reports
        // the position the row had when it was last bound.
        myHolder.amusement_item_ll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }
    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView amusement_img_iv;
        TextView amusement_info_tv;
        TextView amusement_date_tv;
        FrameLayout amusement_item_ll;
        TextView amusement_isjion;
        ImageView amusement_myactivity_iv;
        public MyHolder(View itemView) {
            super(itemView);
            amusement_img_iv = (ImageView)itemView.findViewById(R.id.amusement_img_iv);
            amusement_info_tv = (TextView)itemView.findViewById(R.id.amusement_info_tv);
            amusement_date_tv = (TextView)itemView.findViewById(R.id.amusement_date_tv);
            amusement_item_ll = (FrameLayout)itemView.findViewById(R.id.amusement_item_ll);
            amusement_isjion = (TextView)itemView.findViewById(R.id.amusement_isjion);
            amusement_myactivity_iv = (ImageView)itemView.findViewById(R.id.amusement_myactivity_iv);
        }
    }
    /**
     * Callback for row taps; it receives the position captured at bind time.
     */
    public interface onItemClickListener{
        void onClick(int position);
    }
    public void setOnItemClickListener(AmusementAdapter.onItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
