/*
 * Shows sign-up results as rows of number, name, sex, age and life photo, one UserVote per row.
 * The constructor keeps the caller's list and an inflater. onBindViewHolder fills each holder from
 * the entry at its position, and row taps go to the listener set with setOnItemClick. That
 * listener must be set before a row is tapped, since the click handler calls it without a check.
 */
package com.cymevio.taida.ui.adapter.amusement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.UserVote;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class SignUpResultAdapter extends RecyclerView.Adapter<SignUpResultAdapter.MyHolder> {

    private Context context;
    private List<UserVote> list;
    String[] Sex = {"未知","男","女"};
    private LayoutInflater layoutInflater;
    private onItemClickListener lisnter;
    public SignUpResultAdapter(Context context,List<UserVote> list){
        this.context = context;
        this.list = list;
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.fragment_signupresultadapter, viewGroup, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // A null number, or an empty name or birthday, leaves the view's earlier text in place
        // instead of clearing it.
        if (list.get(position).getNumber()!= null) {
            holder.usernum_tv.setText(list.get(position).getNumber()+"号");
        }
        if(!CheckUtil.isEmpty(list.get(position).getName())){
            holder.username_tv.setText(""+list.get(position).getName());
        }

        // getSex must return 0, 1 or 2 to index Sex.
        holder.usersex_tv.setText(""+Sex[list.get(position).getSex()]);
        if(!CheckUtil.isEmpty(list.get(position).getBirthday())){
            // The year before the first '-' must parse as an integer; a birth year 25 below the
            // current year shows 25 with the age suffix.
            int year = Integer.parseInt(list.get(position).getBirthday().split("-")[0]);
            Calendar calendar = Calendar.getInstance();
            int thisyear = calendar.get(Calendar.YEAR) ;

            holder.userage_tv.setText((thisyear-year)+"岁");
        }
        // A tap hands the row's position to the listener the fragment set.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisnter.onClick(position);
            }
        });

        // Picasso resizes the photo to 300x300 and center-crops it; wallpaper_bg_small shows while
        // loading, on error, and when the URL is null or blank.
        if (list.get(position).getLifePhoto() != null && list.get(position).getLifePhoto().trim().length() != 0) {
            Picasso.with(context).load(list.get(position).getLifePhoto()).error(R.drawable.wallpaper_bg_small).resize(300,300).
                    centerCrop().placeholder(R.drawable.wallpaper_bg_small).into(holder.userlifimg_iv);
        }else
            holder.userlifimg_iv.setImageResource(R.drawable.wallpaper_bg_small);
    }

    /**
     * Holds the row's views, looked up once per inflated row, plus the root view that takes taps.
     */
    public class MyHolder extends RecyclerView.ViewHolder{
        TextView usernum_tv ;
        TextView username_tv ;
        TextView usersex_tv ;
        TextView userage_tv ;
        View view;
        ImageView userlifimg_iv;
        public MyHolder(View itemView) {
            super(itemView);
            userlifimg_iv = (ImageView)itemView.findViewById(R.id.userlifimg_iv);
            usernum_tv = (TextView)itemView.findViewById(R.id.usernum_tv);
            username_tv = (TextView)itemView.findViewById(R.id.username_tv);
            usersex_tv = (TextView)itemView.findViewById(R.id.usersex_tv);
            userage_tv = (TextView)itemView.findViewById(R.id.userage_tv);
            view = itemView;
        }
    }

    public interface onItemClickListener{
        void onClick(int position);
    }
    public void setOnItemClick(SignUpResultAdapter.onItemClickListener listener) {
        this.lisnter = listener;
    }
}
