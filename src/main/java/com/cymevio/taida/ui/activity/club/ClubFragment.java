/*
 * Shows the club menu: seven rows each open a web page with a Chinese title, and the eighth opens
 * the member roster activity. initWidget binds the rows through ButterKnife and registers the
 * fragment as the single click listener for all of them. onClick then dispatches on the clicked
 * view's id. Web pages go through gotoWebView, which hands a title and a ClubConfig URL to
 * BaseWebViewActivity.
 */
package com.cymevio.taida.ui.activity.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.common.BaseWebViewActivity;

public class ClubFragment extends BaseFragment implements View.OnClickListener {

    public static ClubFragment instance;
    @Bind(R.id.rlClubMember)
    RelativeLayout rlClubMember;
    @Bind(R.id.rlClubHome)
    RelativeLayout rlClubHome;
    @Bind(R.id.rlClubIntro)
    RelativeLayout rlClubIntro;
    @Bind(R.id.rlClubHistroy)
    RelativeLayout rlClubHistroy;
    @Bind(R.id.rlClubLogo)
    RelativeLayout rlClubLogo;
    @Bind(R.id.rlClubUniform)
    RelativeLayout rlClubUniform;
    @Bind(R.id.rlClubMascot)
    RelativeLayout rlClubMascot;
    @Bind(R.id.rlClubHonor)
    RelativeLayout rlClubHonor;

    public static ClubFragment newInstance() {
        ClubFragment fragment = new ClubFragment();
        return fragment;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters on the layout's root are
        // not resolved against the container.
        return inflater.inflate(R.layout.fragment_club, null);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Binding has to come before the listener calls below, because every row field is null
        // until then and setOnClickListener would throw.
        ButterKnife.bind(this, parentView);

        rlClubMember.setOnClickListener(this);
        rlClubIntro.setOnClickListener(this);
        rlClubHome.setOnClickListener(this);
        rlClubHistroy.setOnClickListener(this);
        rlClubLogo.setOnClickListener(this);
        rlClubUniform.setOnClickListener(this);
        rlClubMascot.setOnClickListener(this);
        rlClubHonor.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each of the eight bound rows has a case; any other id falls through to default and does
        // nothing.
        switch (view.getId()) {

            case R.id.rlClubIntro://简介

                gotoWebView("简介", ClubConfig.URL_CLUB_INTRODUCTION);

                break;
            case R.id.rlClubHome://主场

                gotoWebView("主场", ClubConfig.URL_CLUB_HOMECOURT);

                break;
            case R.id.rlClubHistroy://历史

                gotoWebView("历史", ClubConfig.URL_CLUB_HISTORY);

                break;
            case R.id.rlClubLogo://队徽

                gotoWebView("队徽", ClubConfig.URL_CLUB_BADGE);

                break;
            case R.id.rlClubUniform://队服

                gotoWebView("队服", ClubConfig.URL_CLUB_JERSEY);

                break;
            case R.id.rlClubMascot://吉祥物

                gotoWebView("吉祥物", ClubConfig.URL_CLUB_MASCOT);

                break;
            case R.id.rlClubHonor://荣誉

                gotoWebView("荣誉", ClubConfig.URL_CLUB_HONOR);


                break;
            // The roster is the only row that opens a native screen instead of a web page.
            case R.id.rlClubMember://名单
                startActivity(new Intent(getActivity(), MemberActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Starts BaseWebViewActivity with the title and URL under the extra keys web_title and
     * web_url. getActivity() is used without a null check, so this relies on the fragment still
     * being attached.
     */
    private void gotoWebView(String title, String url) {

        Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        getActivity().startActivity(intent);
    }


}
