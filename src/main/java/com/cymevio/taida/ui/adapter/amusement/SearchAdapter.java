/*
 * Lists UserVote search results and marks the search text in red within each row. The constructor
 * keeps the result list and the search content. onBindViewHolder shows the number, sex and age,
 * and when the content is set it builds an HTML string with addChild, which Html.fromHtml then
 * parses for the number and name views. Row taps go to the listener set with
 * setOnItemClickListener, which must be set before any row is tapped.
 */
package com.cymevio.taida.ui.adapter.amusement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.UserVote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyHolder> {

    Context context;
    LayoutInflater layoutInflater;
    List<UserVote> list;
    /**
     * Shared by all binds: each bind appends content, and addChild removes entries again.
     */
    List<String > inputs =new ArrayList<>() ;//输入框中的文本信息。
    String[] sex = {"未知","男","女"};
    private  onItemClickListener onItemClickListener;
    String content;

    public SearchAdapter(Context context, List<UserVote> list,String content){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.content=content;
        inputs =new ArrayList<>() ;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.activity_search_adapter, viewGroup, false);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder myHolder, final int position) {
        if(!CheckUtil.isEmpty(list.get(position).getNumber())){
            myHolder.user_num_tv.setText(list.get(position).getNumber()+"号");
        }

        // Highlighting runs only for a content that is not blank and not the literal "null";
        // otherwise the name view is not set at all on this bind.
        if(content!=null&& !content.trim().equals("")&& !content.equals("null")){
            inputs.add(content);
            // A null number never matches. The number is highlighted only on
            // an exact match.
            if(content.equals(list.get(position).getNumber())){
                // The marking works on the number view's current text, including the suffix added
                // above.
                StringBuffer buffer = new StringBuffer("");
                buffer = addChild(myHolder.user_num_tv.getText().toString(), inputs, buffer);
                myHolder.user_num_tv.setText(Html.fromHtml(buffer.toString()));
            }
            StringBuffer buffer = new StringBuffer("");
            // getName must be non-null here, because addChild calls length on it.
            buffer = addChild(list.get(position).getName(), inputs, buffer);
            myHolder.user_name_tv.setText(Html.fromHtml(buffer.toString()));
        }
        // getSex must return 0, 1 or 2 to index the sex array.
        myHolder.user_sex_tv.setText(""+sex[list.get(position).getSex()]);
        if(!CheckUtil.isEmpty(list.get(position).getBirthday())){
            // Age is the current year minus the integer before the first '-'; month and day are
            // ignored.
            int year = Integer.parseInt(list.get(position).getBirthday().split("-")[0]);
            Calendar calendar = Calendar.getInstance();
            int thisyear = calendar.get(Calendar.YEAR) ;

            myHolder.user_age_tv.setText((thisyear-year)+"岁");
        }
        myHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must have been set before a tap, as it is called without a check.
                onItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView user_num_tv,user_name_tv, user_sex_tv,user_age_tv;
        View view;
        public MyHolder(View itemView) {
            super(itemView);
            user_num_tv = (TextView) itemView.findViewById(R.id.user_num_tv);
            user_name_tv = (TextView) itemView.findViewById(R.id.user_name_tv);
            user_sex_tv = (TextView) itemView.findViewById(R.id.user_sex_tv);
            user_age_tv = (TextView) itemView.findViewById(R.id.user_age_tv);
            view = itemView;
        }
    }
    // Wraps the earliest match of any input in red font tags, recursing on the rest; drops inputs that never match.
    public static StringBuffer addChild(String content,List<String> inputs,StringBuffer strbuffer) {
        // i starting at the content length means no match has been found yet.
        int i = content.length();
        String str = "";
        String inputs2 = null;
        int j = 0, n = 0,p=0;
        // Walking from the end lets remove(t) drop inputs without skipping any. Because the test
        // is a strict j < i, the highest-index input wins a tie, so with inputs ["ab","a"] the
        // match at 0 is "a".
        for (int t = inputs.size() - 1; t >= 0; t--) {
            inputs2 = inputs.get(t);
            j = content.indexOf(inputs2);
            if (j == -1) {
                inputs.remove(t);
            } else if (j < i) {
                i = j;
                str = inputs2;
            }
        }
        // With no input found, the remaining text is appended unchanged and the recursion stops.
        if (i == content.length()) {
            strbuffer.append(content);
        } else {
            n = i;
            p = i+str.length();
            // For example "xabyab" with ["ab"] appends x plus a red ab, then recurses on "yab" and
            // then on "". That last call finds nothing, so every non-empty input is removed from
            // the list by the time addChild returns.
            str = content.substring(n, p);
            strbuffer.append(content.substring(0, n)).append("<font color='#FF0000'>" + str + "</font>");
            content = content.substring(p, content.length());
            addChild(content, inputs, strbuffer);
        }
        return strbuffer;
    }
    public interface onItemClickListener{
        void onClick(int position);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
