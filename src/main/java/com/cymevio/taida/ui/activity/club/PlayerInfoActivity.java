/*
 * Shows one player's profile: name, position, age, birth details, season totals and a per-season
 * history list, plus a follow toggle. The player arrives in the intent. In follow mode, a list of
 * players also arrives, and the left and right arrows step through it, each step reloading the
 * history and the follow state. Follow state comes from the user's followed-player list, which
 * checkIsFollow stores in resumes; the follow button reads that list to choose between
 * cancelFollowPlayer and followPlayer. Each reply refreshes the icon. Network results return on
 * the main thread, so every view update happens there.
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
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 球员简历界面
 */
public class PlayerInfoActivity extends BaseFragmentActivity {
    @Bind(R.id.llHistoryInfo)
    LinearLayout llHistoryInfo;
    @Bind(R.id.ivAvatar)
    ImageView ivAvatar;
    @Bind(R.id.ivFollow)
    ImageView ivFollow;
    @Bind(R.id.ivLeft)
    ImageView ivLeft;
    @Bind(R.id.ivRight)
    ImageView ivRight;

    /**
     * Players the logged-in user follows, as last loaded by checkIsFollow. It stays empty until a
     * load succeeds with a non-null tag.
     */
    List<PlayerResume> resumes = new ArrayList<>();

    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvPosition)
    TextView tvPosition;
    @Bind(R.id.tvAge)
    TextView tvAge;
    @Bind(R.id.tvBirth)
    TextView tvBirth;
    @Bind(R.id.tvHeight)
    TextView tvHeight;
    @Bind(R.id.tvWeight)
    TextView tvWeight;
    @Bind(R.id.tvBirthPlace)
    TextView tvBirthPlace;

    @Bind(R.id.tvTimes)
    TextView tvTimes;
    @Bind(R.id.tvGoals)
    TextView tvGoals;
    @Bind(R.id.tvAssist)
    TextView tvAssist;
    @Bind(R.id.tvYellow)
    TextView tvYellow;
    @Bind(R.id.tvRed)
    TextView tvRed;
    @Bind(R.id.back)
    TextView back;

    /**
     * The player currently on screen. setupUI, fetchData and checkIsFollow all read it.
     */
    PlayerResume resume;
    /**
     * True when the caller passed a list to page through; it decides whether the arrows can show.
     */
    boolean isFollow;
    List<PlayerResume> list = new ArrayList<>();
    /**
     * Index of resume within list. It starts at 0 because follow mode opens on the first list
     * entry.
     */
    int current = 0;

    @OnClick(R.id.back)
    void onClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resume = (PlayerResume) getIntent().getSerializableExtra("info");

        isFollow = getIntent().getBooleanExtra("isFollow", false);

        if (isFollow) {
            // In follow mode the list overrides the single "info" extra, and its first entry is
            // shown. An absent or empty list keeps the "info" player.
            list = (List<PlayerResume>) getIntent().getSerializableExtra("list");

            if (list != null && list.size() != 0) {
                resume = list.get(0);
            }
        }

        // The layout is set only after the extras are read; view binding happens later, in
        // initWidget.
        setContentView(R.layout.activity_club_player);

        if(UserManager.getInstance().getUnionUserId()==null){
            user_id = UserManager.getInstance().getUnionUserId();
        }
    }

    String user_id = "";

    @Override
    protected void initWidget() {
        super.initWidget();

        // Binding has to run before setupUI, which writes to the bound views.
        ButterKnife.bind(this);

        setupUI(resume);

        // Moves one step back in list, for example from index 2 to 1, then redraws that player and
        // reloads the history and follow state. At index 0 the click does nothing. Observable.just
        // with no scheduler runs the action right away on this thread.
        ivLeft.setOnClickListener(v -> {
            if (current > 0) {
                current--;
                Observable.just(list.get(current)).subscribe(new Action1<PlayerResume>() {
                    @Override
                    public void call(PlayerResume playerResume) {
                        resume = playerResume;
                        setupUI(resume);
                        fetchData(playerResume);
                        checkIsFollow(resume);
                    }
                });
            }
        });

        ivRight.setOnClickListener(v -> {
            // Moves one step forward only while a later entry exists. With three entries, index 2
            // is the last one, so the click does nothing there.
            if (current < list.size() - 1) {
                current++;
                Observable.just(list.get(current)).subscribe(new Action1<PlayerResume>() {
                    @Override
                    public void call(PlayerResume playerResume) {
                        resume = playerResume;
                        setupUI(resume);
                        fetchData(playerResume);
                        checkIsFollow(resume);
                    }
                });
            }
        });
    }

    /**
     * Fills the header views from resume, installs the follow handler, and sets arrow visibility.
     * For a null resume, only the arrows are updated.
     */
    private void setupUI(PlayerResume resume) {
        if (resume != null) {
            tvName.setText(resume.playerName);

            tvPosition.setText(resume.position);

            // Age is ClubConfig.year minus the first four characters of birth read as a number. If
            // the year is 30 below ClubConfig.year, the age shows 30. The first ten characters are
            // shown as the birth date, so a non-empty birth string must be at least ten characters
            // long and start with four digits.
            if (!CheckUtil.isEmpty(resume.birth) && !resume.birth.equals("null")) {
                tvAge.setText((ClubConfig.year - Integer.valueOf(resume.birth.substring(0, 4))) + "");
                tvBirth.setText(resume.birth.substring(0, 10));
            }

            tvHeight.setText(resume.height + "");
            tvWeight.setText(resume.weight + "");

            // A missing native place still shows the country followed by a slash.
            if (resume.nativePlace != null) {
                tvBirthPlace.setText(resume.country + "/" + resume.nativePlace);
            } else {
                tvBirthPlace.setText(resume.country + "/");
            }

            tvTimes.setText(resume.onfield + "");
            tvGoals.setText(resume.goals + "");
            tvAssist.setText(resume.assistTimes + "");
            tvYellow.setText(resume.yellowTimes + "");
            tvRed.setText(resume.redTimes + "");

            PicassoManager.setImage(this, resume.playerAvater, R.drawable.default_circle_avatar, R.drawable.default_circle_avatar, ivAvatar);

            // The handler is replaced each time setupUI runs, so it always acts on the player
            // passed in most recently. Logged-out users only get a prompt.
            ivFollow.setOnClickListener(v -> {

                if (UserManager.getInstance().isLogined()) {
                    user_id = UserManager.getInstance().getUnionUserId();
                    
                    // The follow-state request started here replies later, so the branch below
                    // decides from resumes as it was before this click.
                    checkIsFollow(this.resume);

                    // Membership is tested with PlayerResume equals against the followed list. A
                    // followed player is unfollowed; any other player is followed.
                    if (resumes.contains(resume)) {
                        WaitProgressDialog.showProgressBar("加载中", true);
                        RestClient.getInstance().getUserService().cancelFollowPlayer(user_id, resume.playerId, new HashMap<>())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(new Action1<BaseEntity>() {
                                    @Override
                                    public void call(BaseEntity data) {
                                        handleData(data, true);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        handleError(throwable);
                                    }
                                });
                    } else {
                        WaitProgressDialog.showProgressBar("加载中", true);
                        // The follow request is sent only when user_id is not empty.
                        if(!user_id.equals("")) {
                            RestClient.getInstance().getUserService().followPlayer(user_id, resume.playerId, new HashMap<>())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindToLifecycle())
                                    .subscribe(new Action1<BaseEntity>() {
                                        @Override
                                        public void call(BaseEntity data) {
                                            Logger.e(data.message);
                                            handleData(data, false);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            handleError(throwable);
                                        }
                                    });
                        }
                    }
                } else {
                    ToastUtil.toast("请您先登录");
                }

            });
        }

        // In follow mode, the left arrow hides on the first entry and the right arrow hides on the
        // last. With three entries, index 0 shows only the right arrow and index 2 only the left.
        // Outside follow mode both arrows stay hidden.
        if (isFollow) {
            ivLeft.setVisibility(current == 0 ? View.GONE : View.VISIBLE);
            ivRight.setVisibility(current == list.size() - 1 ? View.GONE : View.VISIBLE);
        } else {
            ivLeft.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume of the activity, so returning to the screen reloads the history
        // rows and the follow icon for the current player.
        fetchData(resume);
        checkIsFollow(resume);
    }

    /**
     * Loads the user's followed players for ClubConfig.year, stores them in resumes, and sets the
     * icon to cancel or add depending on whether info is in that list. Nothing happens when the
     * user is not logged in.
     */
    private void checkIsFollow(PlayerResume info) {
        if(UserManager.getInstance().isLogined()) {
            user_id = UserManager.getInstance().getUnionUserId();

            RestClient.getInstance().getUserInfoService().getPlaysList(user_id, ClubConfig.year, new Callback<PlayHistory>() {
                @Override
                public void success(PlayHistory data, Response response) {
                    // A reply without a tag list keeps the previous resumes rather than clearing
                    // it.
                    if (data != null && data.tag != null) {
                        List<PlayerResume> tag = data.tag;
                        resumes = tag;
                    }

                    if (resumes.contains(info)) {
                        ivFollow.setImageResource(R.drawable.cancle_attention_new);
                    } else {
                        ivFollow.setImageResource(R.drawable.add_attention2);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the icon still reflects the last known followed list.
                    if (resumes.contains(info)) {
                        ivFollow.setImageResource(R.drawable.cancle_attention_new);
                    } else {
                        ivFollow.setImageResource(R.drawable.add_attention2);
                    }
                }
            });
        }
    }

    /**
     * Requests the per-season history of the given player and renders it through handleData. The
     * progress dialog opens here and is dismissed by handleData or handleError.
     */
    private void fetchData(PlayerResume playerResume) {
        if (playerResume != null) {
            WaitProgressDialog.showProgressBar("加载中", true);
            RestClient.getInstance().getDataService().getPlayerResume(playerResume.playerId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<PlayHistory>() {
                        @Override
                        public void call(PlayHistory playerResumeEntity) {
                            handleData(playerResumeEntity.tag);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }
                    });
        }
    }

    private void handleData(List<PlayerResume> data) {
        WaitProgressDialog.dismissProgressBar();
        // An empty or null history clears the existing rows.
        if (data == null || data.size() == 0) {
            llHistoryInfo.removeAllViews();
            return;
        }

        populateItems(llHistoryInfo, data);
    }

    /**
     * The toast depends only on isCancle, not on the content of data. It then reloads the followed
     * list so the icon matches the new state.
     */
    private void handleData(BaseEntity data, boolean isCancle) {
        WaitProgressDialog.dismissProgressBar();
        if (isCancle) {
            ToastUtil.toast("已经取消关注");
        } else {
            ToastUtil.toast("已经关注");
        }

        checkIsFollow(resume);
    }

    /**
     * Every failed request ends here. It closes the progress dialog, so a stuck spinner cannot
     * outlive an error, then logs the stack trace and message and shows a network-error toast.
     */
    final void handleError(Throwable e) {
        Logger.d(Log.getStackTraceString(e));
        WaitProgressDialog.dismissProgressBar();
        Logger.e("throwable" + e.getMessage());
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * 装入列表
     */
    private void populateItems(LinearLayout layout, List<PlayerResume> resumes) {
        // Clearing first means a reload replaces the rows instead of adding to them.
        layout.removeAllViews();

        for (int i = 0; i < resumes.size(); i++) {
            // The row is inflated with the parent for layout parameters but not attached, because
            // it is added explicitly after it is filled.
            final View itemView = LayoutInflater.from(this).inflate(R.layout.item_player_history, layout, false);

            Observable.just(resumes.get(i)).subscribe(new Action1<PlayerResume>() {
                @Override
                public void call(PlayerResume resume) {
                    ((TextView) itemView.findViewById(R.id.tvYear)).setText(resume.playerYear + "");
                    ((TextView) itemView.findViewById(R.id.tvTimes)).setText(resume.onfield + "");
                    ((TextView) itemView.findViewById(R.id.tvTime)).setText(resume.onfieldLast + "");
                    ((TextView) itemView.findViewById(R.id.tvGoal)).setText(resume.goals + "");
                    ((TextView) itemView.findViewById(R.id.tvAssist)).setText(resume.assistTimes + "");
                    ((TextView) itemView.findViewById(R.id.tvClub)).setText(resume.clubName + "");
                    ((TextView) itemView.findViewById(R.id.tvNumber)).setText(resume.playerNumber + "");
                }
            });

            // Rows are added in list order, so the screen shows the seasons in the order the
            // server returned them.
            layout.addView(itemView);
        }
    }
}
