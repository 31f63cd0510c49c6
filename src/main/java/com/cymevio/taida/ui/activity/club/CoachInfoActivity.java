/*
 * Shows one coach's profile and career history. onCreate reads the Coach from the "info" intent
 * extra. initWidget binds the views and fills in the name, role, age, birth date, birthplace and
 * avatar. Each onResume requests the coach's resume from the REST data service on an IO thread and
 * delivers it on the main thread, tied to the activity lifecycle. handleData or handleError then
 * closes the progress dialog, and populateItems rebuilds the history list with one inflated row
 * per entry.
 */
package com.cymevio.taida.ui.activity.club;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.Coach;
import com.cymevio.taida.entity.data.CoachHistory;
import com.cymevio.taida.entity.data.CoachResume;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CoachInfoActivity extends BaseFragmentActivity {
    /**
     * Comes from the "info" extra; when it is null, initWidget leaves every view unfilled.
     */
    Coach coach;
    @Bind(R.id.llHistoryInfo)
    LinearLayout llHistoryInfo;
    @Bind(R.id.ivAvatar)
    ImageView ivAvatar;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvPosition)
    TextView tvPosition;
    @Bind(R.id.tvAge)
    TextView tvAge;
    @Bind(R.id.tvBirth)
    TextView tvBirth;
    @Bind(R.id.tvBirthPlace)
    TextView tvBirthPlace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coach = (Coach) getIntent().getSerializableExtra("info");
        setContentView(R.layout.activity_club_coach);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("教练信息");
        setCommonLeft(R.drawable.common_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ButterKnife.bind(this);
        if (coach != null) {
            tvName.setText(coach.coachName);
            tvPosition.setText(coach.typeName);
            // Skips an empty birth value and also the literal text "null".
            if (!CheckUtil.isEmpty(coach.birth) && !coach.birth.equals("null")) {
                Logger.e(coach.birth.substring(0, 4) + ">>>" + ClubConfig.year);
                // The age is the difference between ClubConfig.year and the first four characters
                // of birth. If ClubConfig.year is 30 higher than those digits, the view shows 30.
                // The string must start with four digits and, for the next line, be at least ten
                // characters long, or substring and valueOf throw.
                tvAge.setText((ClubConfig.year - Integer.valueOf(coach.birth.substring(0, 4)))+"");
                tvBirth.setText(coach.birth.substring(0, 10));
            }
            // Concatenating a null country yields the text "null", since only nativePlace is
            // checked.
            if (coach.nativePlace!=null)
            tvBirthPlace.setText(coach.country + "/" + coach.nativePlace);
            else tvBirthPlace.setText(coach.country+"/");
            // Both drawable arguments are the default circle avatar.
            PicassoManager.setImage(this, coach.coachAvater, R.drawable.default_circle_avatar,
                    R.drawable.default_circle_avatar, ivAvatar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs in onResume, the history reloads and the progress dialog
        // reappears each time the activity comes back to the foreground.
        fetchData();
    }

    private void fetchData() {
        // This dialog is closed only by handleData or handleError, so each path of the
        // subscription must reach one of them.
        WaitProgressDialog.showProgressBar("加载中", true);
        RestClient.getInstance().getDataService()
                .getCoachResume(String.valueOf(coach.coachId)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CoachHistory>bindToLifecycle())
                .subscribe(new Action1<CoachHistory>() {
                    @Override
                    public void call(CoachHistory coachHistory) {
                        // tag carries the list of resume entries.
                        handleData(coachHistory.tag);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }
                });
    }

    private void handleData(List<CoachResume> coachResumes) {
        WaitProgressDialog.dismissProgressBar();
        // A null or empty list leaves any rows from an earlier load in place, because views are
        // removed only inside populateItems.
        if (coachResumes != null && coachResumes.size() != 0) {
            populateItems(llHistoryInfo, coachResumes);
        }
    }

    final void handleError(Throwable throwable) {
        Logger.d(Log.getStackTraceString(throwable));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
    }

    private void populateItems(LinearLayout linearLayout, List<CoachResume> coachResumes) {
        // Clearing first stops repeated onResume loads from stacking duplicate rows.
        linearLayout.removeAllViews();
        for (int i = 0 ; i < coachResumes.size(); i++){
            // The row is inflated against the parent with attachToRoot false, so the parent's
            // layout params apply and addView does the attaching.
            final View view = LayoutInflater.from(this).inflate(R.layout.item_coach_history,linearLayout,false);
            // Observable.just with no scheduler emits synchronously, so the row is filled before
            // it is added below.
            Observable.just(coachResumes.get(i)).subscribe(new Action1<CoachResume>() {
                @Override
                public void call(CoachResume coachResume) {
                    // A single year is shown when year equals endYear; otherwise the text is year
                    // and endYear joined by "-". For example, 5 and 7 give "5-7".
                    if (coachResume.year==coachResume.endYear){
                        ((TextView)view.findViewById(R.id.tvYear)).setText(coachResume.year);
                    }else {
                        ((TextView)view.findViewById(R.id.tvYear)).setText(coachResume.year+"-"+coachResume.endYear);
                    }
                    ((TextView)view.findViewById(R.id.tvType)).setText(coachResume.leagueName);
                    ((TextView)view.findViewById(R.id.tvClub)).setText(coachResume.clubName);
                    ((TextView)view.findViewById(R.id.tvHonor)).setText(coachResume.honors);
                }
            });
            linearLayout.addView(view);
        }
    }
}
