/*
 * Shows vote contestants (UserVote entries) as RecyclerView rows and lets a logged-in user cast a
 * vote from a row. onBindViewHolder fills the number, a name cut to four characters, sex, an age
 * taken from the birth year and the poll count, and loads a 150x150 scaled life photo. It then
 * sets up the vote button from two constructor flags: voer_vote gives a closed look, and otherwise
 * isJoin and canVote choose between a voted look, a toast, or a live vote request through
 * RestClient. A successful vote raises the row's count in both the view and the list entry. The
 * listener passed to setOnItemClick must be set before the first bind, because binding calls its
 * isvted method directly.
 */
package com.cymevio.taida.ui.adapter.amusement;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.UserVote;
import com.cymevio.taida.entity.amusement.Vote;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeopleVoteAdapter extends RecyclerView.Adapter<PeopleVoteAdapter.MyHolder> {

    private Context context;
    List<UserVote> list;
    private LayoutInflater layoutInflater;
    private onItemClickListener lisnter;
    /**
     * Indexed by getSex(): 0 unknown, 1 male, 2 female, so getSex must return 0, 1 or 2.
     */
    String[] Sex = {"未知","男","女"};
    /**
     * When true, an unjoined row's button only shows a toast saying the user has already voted
     * today.
     */
    boolean canVote = false;
    /**
     * When true, every row shows the vote_closed background and its button gets no click handler.
     */
    boolean voer_vote =false;
    /**
     * Sent as the voter id in each vote request, next to the activity id and the contestant's user
     * id.
     */
    String user_id;
    public PeopleVoteAdapter(Context context,List<UserVote> list,String user_id,boolean canVote,boolean voer_vote){
        this.context = context;
        this.layoutInflater=LayoutInflater.from(context);
        this.list = list;
        this.user_id = user_id;
        this.canVote = canVote;
        this.voer_vote = voer_vote;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.fragmen_voteadapter, viewGroup, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Every bind first reports false, so the listener sees true only after a vote accepted
        // since the most recent bind.
        lisnter.isvted(false);
        if(!CheckUtil.isEmpty(list.get(position).getNumber())){
            holder.vote_userrank_tv.setText(list.get(position).getNumber()+"号");
        }else
        {
            holder.vote_userrank_tv.setText("");
        }

        String name = list.get(position).getName();

        // Null or the literal "null" clears the view; a name longer than four characters shows its
        // first four characters plus "...", so a six-character name loses its last two.
        if(name!=null  && !name.equals("null")){
            if(name.length()>4){
               String  Name = name.substring(0,4);
                holder.vote_username_tv.setText(Name+"...");
            }
            else {
                holder.vote_username_tv.setText(list.get(position).getName());
            }
        }else {
            holder.vote_username_tv.setText("");
        }
        holder.vote_usersex_tv.setText(Sex[list.get(position).getSex()]);
        // A null or "null" count shows 0, the same rule the success handler uses before it adds
        // one.
        if(list.get(position).getShowPoll()!=null&& !list.get(position).getShowPoll().equals("null")){
            holder.vote_Num_tv.setText(""+list.get(position).getShowPoll());
        }
        else {
            holder.vote_Num_tv.setText("0");
        }
        // Both stay 0 for a null birthday, so the row then shows an age of 0. Otherwise the age is
        // the current year minus the first '-' field of the birthday, which must parse as an
        // integer; month and day are ignored, so a birth year 30 below the current year shows 30.
        int userage = 0;int thisyear = 0;
        if(list.get(position).getBirthday()!=null) {
            userage = Integer.parseInt(list.get(position).getBirthday().split("-")[0]);
            Calendar calendar = Calendar.getInstance();
            thisyear = calendar.get(Calendar.YEAR);
        }
        holder.vote_userage_tv.setText(thisyear-userage+"岁");
        // The handler captures this bind's position and calls the listener without a check.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisnter.onClick(position);
            }
        });
        // The photo URL is first scaled to 150x150 through PicassoManager; activity__bbg serves as
        // both the placeholder and the error image.
        PicassoManager.setImage(context, PicassoManager.getScaledImageUrl(list.get(position).getLifePhoto(), 150, 150),
                R.drawable.activity__bbg, R.drawable.activity__bbg, holder.vote_userlifeimg_iv);

        // Clearing the handler from the previous bind leaves closed and already-joined rows with
        // none.
        holder.vote_state_tv.setOnClickListener(null);
        if(voer_vote){
            holder.vote_state_tv.setBackground(context.getResources().getDrawable(R.drawable.vote_closed));
        }
        else {
            if(list.get(position).isJoin()){
                holder.vote_state_tv.setBackground(context.getResources().getDrawable(R.drawable.vote_over_new));
            }
            else {
                holder.vote_state_tv.setBackground(context.getResources().getDrawable(R.drawable.vote_new));

                if(canVote){
                    // setOnClickListener makes a view clickable again, so the toast still shows
                    // when the button is tapped.
                    holder.vote_state_tv.setClickable(false);
                    holder.vote_state_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.toast("今日已投票!");
                        }
                    });
                }
                else
                {
                    // This branch sends the vote request when the button is tapped.
                    holder.vote_state_tv.setClickable(true);

                    holder.vote_state_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a logged-in user sends the request; anyone else gets a toast
                            // asking them to log in, and LoginActivity is started from the
                            // adapter's context.
                            if (UserManager.getInstance().isLogined()) {
                                // userVote takes the row's activity id, the voter's user_id, the
                                // contestant's user id and an empty JSON body; Retrofit then calls
                                // success or failure.
                                RestClient.getInstance().getAmusermentService().userVote(list.get(position).getActivityId(), user_id, list.get(position).getUserId(), new JsonObject(),
                                        new Callback<Vote>() {
                                            @Override
                                            public void success(Vote vote, Response response) {
                                                // Error code 0 means the vote was accepted; any
                                                // other code only reports false, leaving the count
                                                // and the button as they were.
                                                if (vote.getErrCode() == 0) {
                                                    Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
                                                    if(lisnter!=null){
                                                        lisnter.isvted(true);
                                                    }
                                                    // A null or "null" showPoll counts as 0, as the row
                                                    // shows. For example "12" becomes "13".
                                                    String poll = list.get(position).getShowPoll();
                                                    int i = (poll == null || poll.equals("null")) ? 0 : Integer.parseInt(poll);
                                                    i = i + 1;
                                                    holder.vote_Num_tv.setText(String.valueOf(i));
                                                    // Writing the new count back to the entry keeps it
                                                    // across later rebinds, which read getShowPoll
                                                    // again.
                                                    list.get(position).setShowPoll(String.valueOf(i));
                                                    holder.vote_state_tv.setBackground(context.getResources().getDrawable(R.drawable.vote_over_new));
                                                    // This runs after the handler was set, so the button
                                                    // stops taking taps until a later bind sets it up
                                                    // again.
                                                    holder.vote_state_tv.setClickable(false);
                                                } else {
                                                    if(lisnter!=null){
                                                        lisnter.isvted(false);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // Failures are only logged; the row and the listener
                                                // are left unchanged.
                                                Log.e("voteContestant", "=============================" + error.getMessage());
                                            }
                                        });
                            }else {
                                ToastUtil.toast("请先登录");
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        }
                    });
                }
            }
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView vote_userrank_tv;
        ImageView vote_userlifeimg_iv;
        TextView vote_username_tv;
        TextView vote_usersex_tv;
        TextView vote_userage_tv;
        TextView vote_Num_tv;
        TextView vote_state_tv;
        View view;
        public MyHolder(View itemView) {
            super(itemView);
            vote_userrank_tv = (TextView)itemView.findViewById(R.id.vote_userrank_tv);
            vote_userlifeimg_iv = (ImageView)itemView.findViewById(R.id.vote_userlifeimg_iv);
            vote_username_tv = (TextView)itemView.findViewById(R.id.vote_username_tv);
            vote_usersex_tv = (TextView)itemView.findViewById(R.id.vote_usersex_tv);
            vote_userage_tv = (TextView)itemView.findViewById(R.id.vote_userage_tv);
            vote_Num_tv = (TextView)itemView.findViewById(R.id.vote_Num_tv);
            vote_state_tv = (TextView)itemView.findViewById(R.id.vote_state_tv);
            view = itemView;
        }
    }

    /**
     * onClick gets a tapped row's position; isvted gets false on every bind and on a rejected
     * vote, and true after an accepted one.
     */
    public interface onItemClickListener{
        void onClick(int position);
        void isvted(boolean b);
    }
    public void setOnItemClick(PeopleVoteAdapter.onItemClickListener listener) {
        this.lisnter = listener;
    }
}
