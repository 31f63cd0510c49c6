package com.cymevio.taida.ui.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.eventbus.MainFragmentEvent;
import com.cymevio.taida.eventbus.YearChoose;
import com.cymevio.taida.ui.activity.amusement.AmusementFragment;
import com.cymevio.taida.ui.activity.circle.CircleFragment;
import com.cymevio.taida.ui.activity.club.ClubFragment;
import com.cymevio.taida.ui.activity.mall.MallFragment;
import com.cymevio.taida.ui.activity.competition.CompetitionFragment;
import com.cymevio.taida.ui.activity.data.DataFragment;
import com.cymevio.taida.ui.activity.news.NewsFragment;
import com.cymevio.taida.ui.activity.news.NewsVideoNewFragment;
import com.cymevio.taida.ui.activity.setting.SettingFragment;
import com.cymevio.taida.ui.activity.wallpaper.FanFragment;
import com.cymevio.taida.ui.activity.user.UserFragment;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.ui.util.utils.ChooseHistoryYearDialog;
import com.cymevio.taida.util.UserManager;
import com.galvino.library.ui.widget.LibraryTabbar;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the tab bar with the app's sections, the section menu on the left and the match
 * calendar (LeftMenuFragment) on the right, both drawers of drawerLayout. News, data, club and
 * activities are reached from the section menu, the other tabs from the bar.
 */
public class MainActivity extends BaseFragmentActivity {

    public static LibraryTabbar tabbar;
    public static SlidingMenu menu;
    public static SlidingMenu menuRight;
    public static View slidingmenuNews;
    public static View slidingmenuAct;
    public static View slidingmenuData;
    public static View slidingmenuClub;
    public static boolean isUpdate;

    private static View selectedMenuView;

    public DrawerLayout drawerLayout;
    public int tabbarPosition;

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private NewsFragment newsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        menu = new SlidingMenu(drawerLayout, GravityCompat.START);
        menuRight = new SlidingMenu(drawerLayout, GravityCompat.END);
        getSupportFragmentManager().beginTransaction().replace(R.id.flRightMenu, new LeftMenuFragment()).commit();

        tabbar = (LibraryTabbar) findViewById(R.id.tabbar);
        newsFragment = NewsFragment.newInstance();
        List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(tab("首页", new HomeFragmentNew(), true));
        tabInfos.add(tab("资讯", newsFragment, false));
        tabInfos.add(tab("赛程", CompetitionFragment.newInstance(), true));
        tabInfos.add(tab("壁纸", FanFragment.newInstance(), true));
        tabInfos.add(tab("数据", DataFragment.newInstance(), false));
        tabInfos.add(tab("视频", new NewsVideoNewFragment(), true));
        tabInfos.add(tab("俱乐部", ClubFragment.newInstance(), false));
        tabInfos.add(tab("活动", AmusementFragment.newInstance(), false));
        tabInfos.add(tab("商城", MallFragment.newInstance(), true));
        tabInfos.add(tab("圈子", CircleFragment.newInstance(), true));
        tabInfos.add(tab("我的", UserFragment.newInstance(), true));
        tabInfos.add(tab("设置", SettingFragment.newInstance(), true));
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                // The "me" tab needs a user: without one the login screen opens and the tab stays.
                if (position == titles.indexOf("我的") && !UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().startLogin(MainActivity.this);
                    return true;
                }
                tabbarPosition = position;
                setCommonTitle(titles.get(position));
                return false;
            }
        });
        tabbar.addTabs(tabInfos, getSupportFragmentManager());

        slidingmenuNews = menuItem(R.id.slidingmenuNews, 1, "资讯");
        slidingmenuData = menuItem(R.id.slidingmenuData, 4, "数据");
        slidingmenuClub = menuItem(R.id.slidingmenuClub, 6, "俱乐部");
        slidingmenuAct = menuItem(R.id.slidingmenuAct, 7, "活动");
        findViewById(R.id.common_left_lLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuOpen();
            }
        });
        EventBus.getDefault().registerSticky(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("LoginSuccess");
        filter.addAction("NotLogin");
        filter.addAction("UserFragment");
        registerReceiver(userReceiver, filter);
    }

    /**
     * The account broadcasts: "UserFragment" shows the "me" tab; "LoginSuccess" and "NotLogin"
     * reload the user shown there, and after a logout the "me" tab gives way to the home tab.
     */
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int me = titles.indexOf("我的");
            if ("UserFragment".equals(intent.getAction())) {
                tabbar.setCurrentItem(me);
            } else if ("NotLogin".equals(intent.getAction()) && tabbarPosition == me) {
                tabbar.setCurrentItem(0);
            } else if ("LoginSuccess".equals(intent.getAction()) && tabbarPosition == me) {
                fragments.get(me).onHiddenChanged(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(userReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private LibraryTabbar.TabInfo tab(String title, Fragment fragment, boolean inBar) {
        TextView tabView = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        tabView.setText(title);
        tabView.setVisibility(inBar ? View.VISIBLE : View.GONE);
        titles.add(title);
        fragments.add(fragment);
        return new LibraryTabbar.TabInfo(tabView, fragment);
    }

    private View menuItem(int id, final int position, final String title) {
        final View view = findViewById(id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabbar.setCurrentItem(position);
                setViewSelect(view);
                setCommonTitle(title);
                drawerLayout.closeDrawers();
            }
        });
        return view;
    }

    public static void setMenuOpen() {
        menu.open();
    }

    /**
     * Marks one entry of the section menu as the selected one.
     */
    public static void setViewSelect(View view) {
        if (selectedMenuView != null) {
            selectedMenuView.setSelected(false);
        }
        selectedMenuView = view;
        view.setSelected(true);
    }

    /**
     * "goodCart" (sticky, so it also reaches a main screen started after it) switches to the mall.
     */
    public void onEventMainThread(MainFragmentEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if ("goodCart".equals(event.getFragName())) {
            tabbar.setCurrentItem(titles.indexOf("商城"));
        }
    }

    /**
     * A data page asks for another season: the year picker's answer becomes the data year.
     */
    public void onEventMainThread(YearChoose event) {
        startActivityForResult(new Intent(this, ChooseHistoryYearDialog.class), ChooseHistoryYearDialog.INTENT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ChooseHistoryYearDialog.INTENT_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                setRightYear(Integer.parseInt(data.getStringExtra(ChooseHistoryYearDialog.INTENT_ENTITY)));
            }
        } else if (requestCode == 101 && data != null) {
            newsFragment.setRead(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void gotoCircle() {
        tabbar.setCurrentItem(titles.indexOf("圈子"));
    }

    /**
     * A gesture that starts on an ignored view (a gallery, a swiped row) never opens a drawer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            menu.lockIfIgnored(ev);
            menuRight.lockIfIgnored(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One drawer of the main screen, with the views whose gestures must not open it.
     */
    public static class SlidingMenu {
        private final DrawerLayout drawerLayout;
        private final int gravity;
        private final List<View> ignoredViews = new ArrayList<>();
        private boolean slidingEnabled = true;

        SlidingMenu(DrawerLayout drawerLayout, int gravity) {
            this.drawerLayout = drawerLayout;
            this.gravity = gravity;
        }

        public void open() {
            drawerLayout.openDrawer(gravity);
        }

        public void addIgnoredView(View view) {
            if (!ignoredViews.contains(view)) {
                ignoredViews.add(view);
            }
        }

        public void removeIgnoredView(View view) {
            ignoredViews.remove(view);
        }

        public void setSlidingEnabled(boolean enabled) {
            slidingEnabled = enabled;
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity);
        }

        void lockIfIgnored(MotionEvent ev) {
            if (!slidingEnabled || drawerLayout.isDrawerOpen(gravity)) {
                return;
            }
            boolean ignored = false;
            int[] location = new int[2];
            for (View view : ignoredViews) {
                view.getLocationOnScreen(location);
                if (view.isShown() && ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                        && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight()) {
                    ignored = true;
                    break;
                }
            }
            drawerLayout.setDrawerLockMode(ignored ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, gravity);
        }
    }
}
