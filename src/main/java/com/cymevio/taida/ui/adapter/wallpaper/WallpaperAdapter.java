/*
 * Shows wallpapers as a vertical list of month rows, where each row holds a GridView of that
 * month's thumbnails, fed by a TagBean list through WallpaperBaseAdapter. onBindViewHolder gives
 * each row a Grid_adapter_mv, sets its year header and month label, and installs a click listener
 * for the grid. Thumbnail load failures are written into the shared P_positions table by the grid
 * adapter and read back by the click listener. A click first checks the session token, then
 * fetches user info, and opens WallpaperDetailActivity only when the user has a non-empty club
 * card; otherwise it offers the member card screen or sends the user to login.
 */
package com.cymevio.taida.ui.adapter.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.entity.wallpaper.TagBean;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.UserMemberCardActivity;
import com.cymevio.taida.ui.activity.wallpaper.WallpaperDetailActivity;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Row type: each list position binds one TagBean, whose getYear() list supplies that row's grid
 * items.
 */
public class WallpaperAdapter extends WallpaperBaseAdapter<WallpaperAdapter.MyViewHolder_nomal> {

    /**
     * Caches the month label, the thumbnail grid and the year header of one row layout so binding
     * does not look them up again.
     */
    class MyViewHolder_nomal extends RecyclerView.ViewHolder {
        TextView tv_mouth;
        GridView gv;
        TextView tv_header;

        public MyViewHolder_nomal(View itemView) {
            super(itemView);
            tv_mouth = (TextView) itemView.findViewById(R.id.tv_mouth);
            gv = (GridView) itemView.findViewById(R.id.gv);
            tv_header = (TextView) itemView.findViewById(R.id.tv_header);
        }
    }

    public WallpaperAdapter(Context context, List<TagBean> listDatas) {
        super(context, listDatas);
    }

    /**
     * Position of the row most recently passed to onBindViewHolder, shared with every
     * Grid_adapter_mv instance; grid load errors are recorded under whatever value it holds when
     * the error callback runs.
     */
    int P_position;
    List<Integer> error_position = new ArrayList();
    // 1 marks a grid image that failed to load, indexed by row and grid cell
    int [][] P_positions= new int [500][500];
    @Override
    public MyViewHolder_nomal onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder_nomal holder = new MyViewHolder_nomal(mInflater.inflate(R.layout.fragment_wallpaper_adapter,
                parent, false));
        return holder;
    }

    /**
     * Builds a new grid adapter on each bind instead of reusing one, so a recycled row never keeps
     * the previous row's images.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder_nomal holder, final int position) {
        super.onBindViewHolder(holder, position);
        P_position = position;
        Grid_adapter_mv grid_adapter_mv = new Grid_adapter_mv(context,
                listDatas.get(position).getYear());
        holder.gv.setAdapter(grid_adapter_mv);
        // Visibility is reset first because row views are recycled, and a view hidden for an
        // earlier position would otherwise stay hidden.
        holder.tv_header.setVisibility(View.VISIBLE);
        // The year header shows only on the first row of each year: with rows whose getYears() are
        // "A", "A", "B", row 1 hides its header while rows 0 and 2 show theirs.
        if (position > 0 && listDatas.get(position).getYears().equals(listDatas.get(position - 1).getYears())) {
            holder.tv_header.setVisibility(View.GONE);

        }
        holder.tv_header.setText(listDatas.get(position).getYears());
        holder.tv_mouth.setText(listDatas.get(position).getMouth());
        // position and itemPosition are captured as finals, so each click reads the row and cell
        // it was bound with, not the current P_position.
        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int itemPosition, final long id) {
                // Reads P_positions, so row and cell indexes must stay below 500.
                if(P_positions[position][itemPosition] == 1){
                    // the image failed before: retry loading it, then continue like a normal click
                    String imageUri = listDatas.get(position).getYear().get(itemPosition).getSmallPictureSrc();
                    // An empty source is swapped for a fixed non-empty string before it reaches
                    // Picasso; the error drawable covers whatever that load produces.
                    if (imageUri.equals("")) {
                        imageUri = "0000";
                    }
                    // getView is called with the clicked cell as convertView, so it reuses that
                    // cell's tag and yields the same ImageView; the retry loads a 120x150 version
                    // into it, and the detail flow runs only from onSuccess.
                    Picasso.with(context).load(imageUri)
                            .resize(120,150)
                            .error(R.drawable.wallpaper_bg_small)
                            .placeholder(R.drawable.wallpaper_bg_small).into((ImageView) holder.gv.getAdapter().getView(itemPosition, view, parent).findViewById(R.id.grid_adapter_mv), new Callback() {
                        @Override
                        public void onSuccess() {
                            // Token check runs on the IO scheduler and delivers on the main
                            // thread, which the Toast, dialog and startActivity calls below
                            // require.
                            RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<BaseEntity>() {
                                        @Override
                                        public void call(BaseEntity baseEntity) {
                                            // errCode 0 means the token was accepted; any other
                                            // code falls to the login branch.
                                            if (baseEntity.errCode == 0) {
                                                RestClient.getInstance().getUserInfoService().postUserInfo(new JsonObject(), new retrofit.Callback<UserInfoPhone>() {
                                                    @Override
                                                    public void success(UserInfoPhone t, Response response) {
                                                        // All four conditions must hold, so a null tag, a
                                                        // null club card or an empty club card string all
                                                        // lead to the member card dialog.
                                                        if (t.errCode == 0 && t.tag != null && t.tag.clubCard != null && !t.tag.clubCard.equals("")) {
                                                            // Passes the whole image list of this row plus the
                                                            // clicked index, so the detail screen can start at
                                                            // that image.
                                                            Intent in = new Intent(context, WallpaperDetailActivity.class).putExtra("imglist", (Serializable) listDatas.get(position).getYear());
                                                            in.putExtra("position", itemPosition);
                                                            context.startActivity(in);
                                                        } else {
                                                            // The positive button only dismisses; the negative
                                                            // button opens UserMemberCardActivity and then
                                                            // dismisses.
                                                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                                            dialog.setMessage("现在领取会员卡？");
                                                            dialog.setTitle("提示");
                                                            dialog.setPositiveButton("取消", (dialog1, which) -> dialog1.dismiss());
                                                            dialog.setNegativeButton("确定", (dialog1, which) -> {
                                                                Intent intent = new Intent(context, UserMemberCardActivity.class);
                                                                context.startActivity(intent);
                                                                dialog1.dismiss();
                                                            });
                                                            dialog.create().show();
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        // A failed user info request only logs, so the user
                                                        // sees no feedback on this path.
                                                        Log.e("MemberCard_error", "======================" + error.getMessage().toString());
                                                    }
                                                });
                                            } else {
                                                // Shows a login prompt and opens LoginActivity when
                                                // the token check returns a non-zero code.
                                                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                                                context.startActivity(new Intent(context, LoginActivity.class));
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Stream errors from the token request are logged with
                                            // their stack trace and reported to the user as a
                                            // network error.
                                            Logger.d(Log.getStackTraceString(throwable));
                                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                        @Override
                        public void onError() {
                            // When the retry fails too, the flow stops here with a toast and the
                            // failure flag for the cell stays set.
                            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    // Cells that loaded normally skip the retry and go straight into the same
                    // token, user info and club card sequence as the retry's onSuccess.
                    RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseEntity>() {
                                @Override
                                public void call(BaseEntity baseEntity) {
                                    if (baseEntity.errCode == 0) {
                                        RestClient.getInstance().getUserInfoService().postUserInfo(new JsonObject(), new retrofit.Callback<UserInfoPhone>() {
                                            @Override
                                            public void success(UserInfoPhone t, Response response) {
                                                if (t.errCode == 0 && t.tag != null && t.tag.clubCard != null && !t.tag.clubCard.equals("")) {
                                                    Intent in = new Intent(context, WallpaperDetailActivity.class).putExtra("imglist", (Serializable) listDatas.get(position).getYear());
                                                    in.putExtra("position", itemPosition);
                                                    context.startActivity(in);
                                                } else {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                                    dialog.setMessage("现在领取会员卡？");
                                                    dialog.setTitle("提示");
                                                    dialog.setPositiveButton("取消", (dialog1, which) -> dialog1.dismiss());
                                                    dialog.setNegativeButton("确定", (dialog1, which) -> {
                                                        Intent intent = new Intent(context, UserMemberCardActivity.class);
                                                        context.startActivity(intent);
                                                        dialog1.dismiss();
                                                    });
                                                    dialog.create().show();
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                Log.e("MemberCard_error", "======================" + error.getMessage().toString());
                                            }
                                        });
                                    } else {
                                        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.d(Log.getStackTraceString(throwable));
                                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }


    /**
     * Grid adapter for one row's thumbnails; it reads mInflater from the outer adapter and writes
     * load failures into the outer P_positions.
     */
    class Grid_adapter_mv extends BaseAdapter {
        public Grid_adapter_mv(Context context, List<TagBean.YearBean> imgs) {
            this.context = context;
            this.imgs = imgs;
        }

        Context context;
        List<TagBean.YearBean> imgs = new ArrayList();

        @Override
        public int getCount() {
            // A null image list gives zero cells instead of throwing, while getItem and getView
            // still assume a non-null list.
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view holder pattern: a new cell is inflated only when no convertView is
         * supplied, and reused cells get their ImageView from the view tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewholder viewholder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_wallpaper_gridview_item, null);
                viewholder = new viewholder((ImageView) convertView.findViewById(R.id.grid_adapter_mv));
                convertView.setTag(viewholder);
            } else {
                viewholder = (viewholder) convertView.getTag();
            }
            String imageUri = imgs.get(position).getSmallPictureSrc();
            // As in the click retry, an empty source is replaced with a non-empty string before
            // loading.
            if (imageUri.equals("")) {
                imageUri = "00000";
            }
            Picasso.with(context).load(imageUri)
                    .error(R.drawable.wallpaper_bg_small)
                    .placeholder(R.drawable.wallpaper_bg_small).into(viewholder.img, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // Marks the cell as failed so a later click retries the image before opening
                    // details; the row index comes from the shared P_position, not from this
                    // adapter.
                    P_positions[P_position][position] = 1;
                }
            });
            return convertView;
        }

        /**
         * Holds the cell's ImageView so reused cell views need no second findViewById.
         */
        public class viewholder {
            ImageView img;

            public viewholder(ImageView img) {
                this.img = img;
            }

            public ImageView getImg() {
                return img;
            }

            public void setImg(ImageView img) {
                this.img = img;
            }
        }
    }
}
