/*
 * Mall tab showing a two-column grid: one head item built from the roll list, followed by goods
 * items. fetchData zips the goods request for the current page with the roll request into one list
 * of typed BaseDatas, hands it to MallFragmentAdapter on the main thread and keeps it in datas. A
 * pull-down resets page and addmore and fetches afresh. A pull-up raises page and sets addmore, so
 * the new goods are appended to the items already shown. page and addmore are shared between the
 * refresh callbacks and fetchData, and page is also overwritten from the server's reply.
 */
package com.cymevio.taida.ui.activity.mall;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.BaseDatas;
import com.cymevio.taida.entity.mall.GoodsList;
import com.cymevio.taida.entity.mall.Roll;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.mall.MallFragmentAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.NetworkUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class MallFragment extends BaseFragment implements PullBaseView.OnRefreshListener {
    @Bind(R.id.mall_r)
    PullRecyclerView mall_recv;
    MallFragmentAdapter adapter;
    private List<BaseDatas> datas;
    GridLayoutManager manager;
    /**
     * Page sent with the goods request: starts at 1, is raised by pull-up, reset by pull-down, and
     * replaced by the page_index the server returns.
     */
    private int page = 1;
    /**
     * True only for a pull-up fetch, so fetchData extends the current list instead of starting
     * over from a new head item.
     */
    private boolean addmore = false;

    public static MallFragment newInstance() {
        return new MallFragment();
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        ButterKnife.bind(this, root);
        mall_recv.setOnRefreshListener(this);
        manager = new GridLayoutManager(getContext(), 2);
        adapter = new MallFragmentAdapter(getActivity());
        mall_recv.setLayoutManager(manager);
        mall_recv.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets mall_recv to null, which the delayed refresh runnables test before
        // touching the view.
        ButterKnife.unbind(this);
    }

    @Override
    public void initData() {
        super.initData();
        fetchData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void fetchData() {
        // A further page (addmore) keeps the items already shown; the first page starts a new list.
        final List<BaseDatas> shown = addmore && datas != null ? datas : null;
        // zip waits for both the goods page and the roll list and emits one combined list; if
        // either fails, only the error callback runs and the adapter keeps its old data.
        Observable<List<BaseDatas>> tz =  Observable.zip(RestClient.getInstance().getMallService().getGoodsList(3L, page),
               RestClient.getInstance().getMallService().getRollListById(3),
                new Func2<GoodsList, Roll, List<BaseDatas>>() {
                    @Override
                    public List<BaseDatas> call(GoodsList goodsList, Roll roll) {

                        // A new list each time, so the adapter's list is never changed off the
                        // main thread. The roll item comes first, even when the goods part is empty
                        // or null.
                        List<BaseDatas> datas = new ArrayList<BaseDatas>();
                        // For example, with the head and 10 goods shown, a pull-up reply of 8
                        // goods gives 19 items, while a pull-down reply of 8 gives 9.
                        if (shown != null) {
                            datas.addAll(shown);
                        } else {
                            BaseDatas baseDatas=new BaseDatas();
                            baseDatas.type=MallFragmentAdapter.VIEW_TYPE_HEAD;
                            baseDatas.o=roll.data;
                            datas.add(baseDatas);
                        }
                        if (goodsList!=null&&goodsList.data!=null&&goodsList.data.goods!=null) {
                            // For example, a pull-up from page 1 sends 2; if the reply's
                            // page_index is 2, the next pull-up sends 3.
                            page = goodsList.data.page_index;
                            for (int i = 0; i < goodsList.data.goods.size(); i++) {
                                BaseDatas bd = new BaseDatas();
                                bd.o = goodsList.data.goods.get(i);
                                bd.type = MallFragmentAdapter.VIEW_TYPE_GOODS;
                                datas.add(bd);
                            }
                        }
                        return datas;
                    }
                });
            tz.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(new Action1<List<BaseDatas>>() {
                                   @Override
                                   public void call(List<BaseDatas> goodsAndRollData) {
                                       // datas is replaced only here, so the next append starts
                                       // from exactly what the adapter shows.
                                       datas = goodsAndRollData;
                                       adapter.setDate(goodsAndRollData);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    ToastUtil.toast("网络错误");
                                    Logger.e(throwable.getMessage());
                                }
                            });
    }

    @Override
    public void onHeaderRefresh(final PullBaseView view) {

        // The reload starts after 1.5 seconds, by which time the view may have been unbound, hence
        // the null check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mall_recv == null) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(MallFragment.this.getContext())) {
                    addmore = false;
                    page = 1;
                    fetchData();

                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                // The header indicator is cleared as soon as the request is started, not when its
                // reply arrives; when offline, only the toast is shown.
                mall_recv.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(final PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mall_recv == null) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(MallFragment.this.getContext())) {
                    // Raising page and setting addmore before fetchData makes it request the next
                    // page and append that page to datas.
                    page = page + 1;
                    addmore = true;
                    fetchData();

                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                mall_recv.onFooterRefreshComplete();
            }
        }, 1500);
    }
}
