/*
 * Shows the product comment screen: a header with a back button, a five-tab bar pairing inflated
 * indicator views with comment-list fragments, and a count label on each tab. setWidgetState
 * builds the indicators through getTabIndicator, which collects each indicator's count TextView in
 * tvIndicatorCounts, so tab position and list index line up from 0 to 4. The activity registers
 * with the default EventBus in onCreate and unregisters in onDestroy. While registered, each
 * TabTextCount event writes its title into the count label chosen by its type.
 */
package com.cymevio.taida.ui.activity.mall.comment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;
import com.cymevio.taida.eventbus.TabTextCount;
import com.cymevio.taida.ui.activity.mall.comment.fragment.CommentAllFragment;
import com.cymevio.taida.ui.activity.mall.comment.fragment.CommentGoodFragment;
import com.cymevio.taida.ui.activity.mall.comment.fragment.CommentNegativeFragment;
import com.cymevio.taida.ui.activity.mall.comment.fragment.CommentPictureFragment;
import com.cymevio.taida.ui.activity.mall.comment.fragment.CommentPraiseFragment;
import com.cymevio.taida.ui.common.BaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
	商品评价首页
 */
public class CommentActivity extends BaseFragmentActivity {

    LibraryTabbar tabbar;

    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<LibraryTabbar.TabInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        // Registration lets EventBus find onEventMainThread by its name; it must stay paired with
        // the unregister call in onDestroy, or the default bus keeps a reference to this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament, CommentAllFragment.newInstance());
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        tabbar = (LibraryTabbar) findViewById(R.id.tabbar);
        // Build order sets list order: these five calls give tvIndicatorCounts indexes 0 (all)
        // through 4 (with pictures), and TabTextCount types must use the same numbering.
        View view1 = getTabIndicator("全部评价");
        View view2 = getTabIndicator("好评");
        View view3 = getTabIndicator("中评");
        View view4 = getTabIndicator("差评");
        View view5 = getTabIndicator("有图");

        // Each TabInfo is added in the same order the indicators were built, so a tab's position,
        // its indicator and its count label share one index.
        tabInfos.add(new LibraryTabbar.TabInfo(view1, CommentAllFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(view2, CommentPraiseFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(view3, CommentGoodFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(view4, CommentNegativeFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(view5, CommentPictureFragment.newInstance()));

        // Tabs and the support fragment manager are handed to the tabbar together, after all five
        // TabInfo entries exist.
        tabbar.addTabs(tabInfos, getSupportFragmentManager());

        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                switch (position){
                    case 0:
                        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament, CommentAllFragment.newInstance());
                        break;
                    case 1:
                        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament, CommentPraiseFragment.newInstance());
                        break;
                    case 2:
                        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament, CommentGoodFragment.newInstance());
                        break;
                    case 3:
                        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament, CommentNegativeFragment.newInstance());
                        break;
                    case 4:
                        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament, CommentPictureFragment.newInstance());
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The count view of each indicator, in the order they are built: the tab's comment type.
     */
    private final List<TextView> tvIndicatorCounts = new ArrayList<TextView>();

    private View getTabIndicator(String title) {
        // Inflating with a null parent means the root layout's own layout parameters are not
        // applied here.
        View view = getLayoutInflater().inflate(R.layout.tab_indicator_comment, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvIndicatorComment);
        tvTitle.setText(title);
        // Recording the count view at creation time is what ties each tab's label to its index;
        // calling this method in a different order changes which tab a type updates.
        tvIndicatorCounts.add((TextView) view.findViewById(R.id.tvIndicatorCount));
        return view;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("商品评价");
        // The left header button finishes the activity, which leads to onDestroy and the EventBus
        // unregister.
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * EventBus delivers TabTextCount events here on the main thread because of the method name.
     * The count goes to the indicator of the tab whose comment type sent it.
     */
    public void onEventMainThread(TabTextCount event) {
        if(event != null) {
            // A type of 3, for example, updates the fourth indicator, the negative tab. A type
            // outside 0 to 4, or an event that arrives before setWidgetState fills the list, makes
            // List.get throw IndexOutOfBoundsException.
            tvIndicatorCounts.get(event.getType()).setText(event.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
