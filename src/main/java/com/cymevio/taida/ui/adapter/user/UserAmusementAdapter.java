/*
 * RecyclerView adapter listing activities a user has signed up for, showing each one's name, state
 * title, date range, picture and sign-up status. The status text comes from checkStatus; statuses
 * 4 and 5 replace it with their own text and colours, and status 3 shows an icon that opens
 * UnauditiedActivity. Each holder records the layout's default text colours when it is created.
 * Every bind restores those colours first, so a reused view does not keep colours from a status 4
 * or 5 row. Taps on the item area report the position to the registered listener.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.ui.activity.user.UnauditiedActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserAmusementAdapter extends RecyclerView.Adapter<UserAmusementAdapter.MyHolder> {

    private Context context;
    /**
     * Held by reference and never copied; getItemCount and every bind read this same list.
     */
    List<AmusementDetail> list;
    private LayoutInflater layoutInflater;
    private onItemClickListener onItemClickListener;
    /**
     * Indexed by checkStatus - 1, so checkStatus must be 1 to 5; for example, status 3 reads index
     * 2. A value outside that range throws when the array is indexed.
     */
    String [] stauta ={"等待审核","审核通过","审核不通过","中选","落选"};

    public UserAmusementAdapter(Context context, List<AmusementDetail> list){
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder myHolder=new MyHolder(layoutInflater.inflate(R.layout.useramusement_adapter,parent,false));
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int i) {
        // Each timestamp is split on "-". The second part (the month) and the first two characters
        // of the third part (the day) form "MM/DD". A value with fewer than three parts, or a
        // third part shorter than two characters, throws during indexing or substring.
        if(list.get(i).getActivityStartTime()!=null&&list.get(i).getActivityEndTime()!=null){
            String [] start_time=list.get(i).getActivityStartTime().split("-");
            String [] end_time=list.get(i).getActivityEndTime().split("-");
            String start_Date=start_time[1]+"/"+start_time[2].substring(0, 2);
            String end_Date=end_time[1]+"/"+end_time[2].substring(0, 2);
            holder.amusement_date_tv.setText(start_Date+"－"+end_Date);
        }else {
            holder.amusement_date_tv.setText("");
        }
        holder.data_tv.setText("活动日期:");
        holder.vote_tv.setText("报名状态:");
        holder.amusement_info_tv.setText(""+list.get(i).getActivityName());
        holder.activity_status.setText(""+list.get(i).getActivityStateTitle());
        holder.votestate_tv.setText(""+stauta[list.get(i).getCheckStatus()-1]);
        // Reset on every bind because status 4 and status 5 rows change the status text colour.
        holder.votestate_tv.setTextColor(0XFFFD7072);
        // Restores the defaults cached in the holder, undoing the vote_low colours a reused view
        // may carry from a status 5 row.
        holder.amusement_info_tv.setTextColor(holder.info_color);
        holder.amusement_date_tv.setTextColor(holder.date_color);
        holder.data_tv.setTextColor(holder.data_color);
        holder.vote_tv.setTextColor(holder.vote_color);
        if(list.get(i).getCheckStatus()==3){//审核不通过状态
            holder.unauditied.setVisibility(View.VISIBLE);
            holder.vote_low.setVisibility(View.INVISIBLE);
            // The tapped row's id is sent under the key "acid", read through the final position i
            // captured here.
            holder.unauditied.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, UnauditiedActivity.class);
                    intent.putExtra("acid",list.get(i).getId());
                    context.startActivity(intent);
                }
            });
        }else if(list.get(i).getCheckStatus()==4){//中选
            // Made visible explicitly, and given replacement text and a colour in place of the
            // array entry.
            holder.votestate_tv.setVisibility(View.VISIBLE);
            holder.votestate_tv.setText("报名成功");
            holder.votestate_tv.setTextColor(0XFF40CD90);
            holder.vote_low.setVisibility(View.INVISIBLE);
            holder.unauditied.setVisibility(View.INVISIBLE);


        }else if(list.get(i).getCheckStatus()==5){//落选
            // The name, dates, labels and status text all take the vote_low colour; the per-bind
            // resets above restore them when the view is reused.
            holder.votestate_tv.setText("报名失败");
            holder.vote_low.setVisibility(View.VISIBLE);
            holder.unauditied.setVisibility(View.INVISIBLE);
            holder.amusement_info_tv.setTextColor(context.getResources().getColor(R.color.vote_low));
            holder.votestate_tv.setTextColor(context.getResources().getColor(R.color.vote_low));
            holder.amusement_date_tv.setTextColor(context.getResources().getColor(R.color.vote_low));
            holder.data_tv.setTextColor(context.getResources().getColor(R.color.vote_low));
            holder.vote_tv.setTextColor(context.getResources().getColor(R.color.vote_low));

        }else {
            // Statuses 1 and 2 hide both icons and keep the array text.
            holder.unauditied.setVisibility(View.INVISIBLE);
            holder.vote_low.setVisibility(View.INVISIBLE);
        }
        holder.votestate_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        if(list.get(i).getActivityPicture()!=null && !list.get(i).getActivityPicture().equals("")){
            // The image is resized to 300x300, and the same drawable serves as placeholder and
            // error image. A null or empty picture sets that drawable directly.
            Picasso.with(context).load(list.get(i).getActivityPicture()+"").resize(300,300)
                    .error(R.drawable.wallpaper_bg_small).
                    placeholder(R.drawable.wallpaper_bg_small).into(holder.amusement_img_iv);
        }else {
            holder.amusement_img_iv.setImageResource(R.drawable.wallpaper_bg_small);

        }
        holder.amusement_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No null check here, so setOnItemClickListener must be called before any item is
                // tapped. The listener receives the position captured at bind time.
                onItemClickListener.onClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the row's views plus the text colours they had when the layout was inflated.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        ImageView amusement_img_iv;
        TextView amusement_info_tv;
        TextView amusement_date_tv;
        RelativeLayout amusement_item_ll;
        TextView votestate_tv;
        TextView activity_status;
        ImageView unauditied;
        ImageView vote_low;
        TextView data_tv;
        TextView vote_tv;
        int info_color;
        int date_color;
        int data_color;
        int vote_color;

        public MyHolder(View itemView) {
            super(itemView);
            amusement_img_iv= (ImageView) itemView.findViewById(R.id.amusement_img_iv);
            amusement_info_tv=(TextView)itemView.findViewById(R.id.amusement_info_tv);
            amusement_date_tv=(TextView)itemView.findViewById(R.id.amusement_date_tv);
            amusement_item_ll= (RelativeLayout) itemView.findViewById(R.id.amusement_item_ll);
            votestate_tv=(TextView)itemView.findViewById(R.id.votestate_tv);
            activity_status=(TextView)itemView.findViewById(R.id.activity_status);
            unauditied=(ImageView)itemView.findViewById(R.id.unauditied);
            vote_low=(ImageView)itemView.findViewById(R.id.vote_low);
            data_tv=(TextView)itemView.findViewById(R.id.data_tv);
            vote_tv=(TextView)itemView.findViewById(R.id.vote_tv);
            // Read before any bind changes the colours, so these are the layout's own defaults.
            info_color=amusement_info_tv.getCurrentTextColor();
            date_color=amusement_date_tv.getCurrentTextColor();
            data_color=data_tv.getCurrentTextColor();
            vote_color=vote_tv.getCurrentTextColor();
        }
    }



    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;

    }

    public interface onItemClickListener{
        void onClick(int i);
    }

}
