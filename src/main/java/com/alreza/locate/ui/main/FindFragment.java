/*
 * Shows a discovery screen made of an auto-rotating banner pager and a paged list of notices, plus
 * shortcut entries that open other activities. onCreateView binds the views and runs setupViews,
 * which wires the adapters and starts one banner request and one notice request; their callbacks
 * fill bannerModels and notices and notify the adapters. A Handler message re-posts itself to
 * advance the banner every bannerInterval seconds, and it is started only once banners arrive.
 * lastTime acts as a paging cursor: empty means reload from the start, otherwise the next page is
 * appended. onDestroyView cancels the pending requests and the rotation.
 */
package com.alreza.locate.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.alreza.locate.R;
import com.alreza.locate.controller.discovery.DiscoveryController;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.mall.MallBannerModel;
import com.alreza.locate.model.mall.MallBannerModels;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseWebViewActivity2;
import com.alreza.locate.ui.findlost.FindLostListActivity;
import com.alreza.locate.ui.me.mall.BannerAdapter;
import com.alreza.locate.ui.me.mall.MallItemOpener;
import com.alreza.locate.ui.me.setting.FAQListActivity;
import com.alreza.locate.ui.me.setting.ServiceActivity;
import com.alreza.locate.ui.sign.SignCenterActivity;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.vo.DiscoveryNoticesInfo;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment {
    @Bind(R.id.vp_banner)
    ViewPager vp_banner;
    @Bind(R.id.indicator)
    CirclePageIndicator indicator;
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    @Bind(R.id.tv_score)
    TextView tv_score;
    @Bind(R.id.tv_find_p)
    TextView tv_find_p;
    @Bind(R.id.tv_service)
    TextView tv_service;
    @Bind(R.id.ll_function)
    LinearLayout ll_function;
    private BannerAdapter bannerAdapter;
    private NoticeAdapter noticeAdapter;
    private ImageController imageController;
    private DiscoveryController discoveryController;
    /**
     * Handles of the latest requests; onDestroyView cancels both, so setupViews must have run
     * first to set them.
     */
    private SimpleFuture bannerRequest;
    private SimpleFuture noticeRequest;
    /**
     * notices data
     */
    private List<DiscoveryNoticesInfo.DiscoveryNoticeInfo> notices = new ArrayList<>();
    //pager data
    private List<View> bannerViews = new ArrayList<>();
    /**
     * Seconds between banner moves; replaced by the server's stay value once banners load.
     */
    private int bannerInterval = 3;
    private MallBannerModels bannerModels;
    /**
     * Paging cursor sent with each notice request: empty asks for the first page and makes the
     * reply replace the list, otherwise the reply is appended; each non-empty reply sets it to the
     * response's last time.
     */
    private String lastTime = "";
    private RecyclerView recyclerView;
    private int itemWidth;
    private int itemHeight;
    private int itemMargin;
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 10 advances the pager one step and schedules itself again, so a single
                // pending message keeps the loop running; loadBanners and onDestroyView remove it
                // so loops do not stack.
                case 10:
                    vp_banner.setCurrentItem(nextBannerIndex(vp_banner.getCurrentItem()));
                    bannerHandler.sendEmptyMessageDelayed(10, bannerInterval * 1000);
                    break;
            }
        }
    };
    /**
     * Set once the view is bound; setUserVisibleHint reloads data only when it is true, since
     * before onCreateView the views and controllers are null.
     */
    private boolean viewCreated = false;
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
            // Pull-down restarts paging from the first page; pull-up keeps lastTime so the next
            // page is fetched.
            lastTime = "";
            loadNotices();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
            loadNotices();
        }
    };
    private BannerAdapter.OnItemClickListener bannerClickListener = new BannerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes bannerModels data directly; refreshBanners builds bannerViews from
            // that same list in the same order, so pager positions match.
            MallItemOpener.open(getContext(), bannerModels.getData().get(position));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_find, container, false);
        ButterKnife.bind(this, v);
        viewCreated = true;
        setupViews();
        return v;
    }

    private void setupViews() {
        discoveryController = DiscoveryController.getInstance(getContext());
        imageController = ImageController.getInstance(getContext());
        if (!"CP".equals("ITOD")) {
            ll_function.setVisibility(View.VISIBLE);
            if (DeviceUtils.getAppMode() != 0) {
                tv_score.setVisibility(View.GONE);
                tv_find_p.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty("ITOD")) {
                tv_service.setVisibility(View.INVISIBLE);
            }
            // Every operand in these tests is a string literal, so the result is fixed: this test
            // holds and all three entries are hidden.
            if ("ITOD".equals("ITOD") || "ZKZX".equals("ITOD")) {
                tv_score.setVisibility(View.GONE);
                tv_find_p.setVisibility(View.INVISIBLE);
                tv_service.setVisibility(View.INVISIBLE);
            }
        }
        bannerAdapter = new BannerAdapter(getContext(), bannerViews, bannerClickListener);
        vp_banner.setAdapter(bannerAdapter);
        // Called before any data arrives, this leaves the pager empty until loadBanners succeeds.
        refreshBanners();
        indicator.setViewPager(vp_banner);
        recyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshRecyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(noticeAdapter = new NoticeAdapter());
        // Pull-to-refresh stays off until the first non-empty notice reply, which switches it back
        // to PULL_FROM_END, so paging starts only after data exists.
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        int width = DeviceUtils.getScreenWidth(getActivity());
        itemMargin = DeviceUtils.dip2px(getContext(), 10.0F);
        // Notice image size: full width minus a margin on each side, at 0.4 aspect; for a 1080 px
        // screen and a 30 px margin this gives 1020 by 408 px.
        itemWidth = width - itemMargin * 2;
        itemHeight = (int) (itemWidth * 0.4f);
        loadBanners();
        loadNotices();
    }

    @OnClick(R.id.tv_score)
    void onScore() {
        MobclickAgent.onEvent(getContext(), "ACTION_FOUND_INTEGRAL_CENTER");
        startActivity(new Intent(getContext(), SignCenterActivity.class));
    }

    @OnClick(R.id.tv_help)
    void onHelp() {
        startActivity(new Intent(getContext(), FAQListActivity.class));
    }

    @OnClick(R.id.tv_service)
    void onService() {
        startActivity(new Intent(getActivity(), ServiceActivity.class));
    }

    @OnClick(R.id.tv_find_p)
    void onFindLost() {
        startActivity(new Intent(getActivity(), FindLostListActivity.class));
    }

    private void refreshBanners() {
        // bannerViews is the list passed to BannerAdapter, so it is rebuilt in place rather than
        // replaced, and notifyDataSetChanged runs even when it ends up empty.
        bannerViews.clear();
        if (bannerModels != null && bannerModels.getData() != null && bannerModels.getData().size() > 0) {
            for (MallBannerModel model : bannerModels.getData()) {
                ImageView imageView = new ImageView(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageController.displayImage(model.getImgUrl(), imageView, R.drawable.ic_mall_banner_default);
                bannerViews.add(imageView);
            }
        }
        bannerAdapter.notifyDataSetChanged();
    }

    private void loadBanners() {
        bannerRequest = discoveryController.getBanners(new LoopRequestCallbackBridge<MallBannerModels>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, MallBannerModels data, String apiController, String apiAction) {
                // The reply can arrive after the fragment is detached; a null getActivity() means
                // there is no context to update.
                if (getActivity() == null) {
                    return;
                }
                if (data != null && data.getData() != null && data.getData().size() > 0) {
                    bannerModels = data;
                    bannerInterval = data.getStay();
                    refreshBanners();
                    // Any pending rotation is dropped before scheduling, so repeated loads, such
                    // as each time the page becomes visible, keep a single loop; a stay of 5 gives
                    // a 5000 ms delay.
                    bannerHandler.removeMessages(10);
                    bannerHandler.sendEmptyMessageDelayed(10, bannerInterval * 1000);
                } else {
                    ToastUtils.show(getContext(), getString(R.string.tip_connect_failuer_toast));
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                ToastUtils.show(getContext(), err);
            }
        });
    }

    private void loadNotices() {
        noticeRequest = discoveryController.getNotices(lastTime, new LoopRequestCallbackBridge<DiscoveryNoticesInfo>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, DiscoveryNoticesInfo data, String apiController, String apiAction) {
                if (getActivity() == null) {
                    return;
                }
                // The refresh indicator is stopped on any completed reply, including an empty
                // page, which leaves lastTime unchanged.
                mPullToRefreshRecyclerView.onRefreshComplete();
                if (data != null && data.getData() != null && data.getData().size() > 0) {
                    // An empty cursor means a fresh first page: old notices are replaced and the
                    // whole list is redrawn; otherwise only the appended range is reported, e.g.
                    // 10 held and 5 received gives start 10, count 5.
                    if (TextUtils.isEmpty(lastTime)) {
                        notices.clear();
                    }
                    int start = notices.size();
                    notices.addAll(data.getData());
                    if (TextUtils.isEmpty(lastTime)) {
                        noticeAdapter.notifyDataSetChanged();
                    } else {
                        noticeAdapter.notifyItemRangeInserted(start, notices.size() - start);
                    }
                    lastTime = data.getLastTime();
                    mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                // After onDestroyView unbinds, this field is null, so a late failure shows
                // nothing.
                if (mPullToRefreshRecyclerView != null) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    ToastUtils.show(getContext(), err);
                }
            }
        });
    }

    private int nextBannerIndex(int curIndex) {
        // Wraps to the first page after the last: with 3 banners, index 2 gives (2+1)%3 = 0. It is
        // called only by the rotation message, which is scheduled only after a non-empty banner
        // list loads.
        return (curIndex + 1) % vp_banner.getAdapter().getCount();
    }

    @Override
    public void onDestroyView() {
        // Both request handles and the rotation message belong to this view's lifetime, so they
        // are stopped along with the unbinding.
        ButterKnife.unbind(this);
        bannerRequest.cancel();
        noticeRequest.cancel();
        bannerHandler.removeMessages(10);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible after its view exists, both lists reload from the
        // first page; the visibility change is also reported to analytics as a page start or end.
        if (viewCreated && isVisibleToUser) {
            lastTime = "";
            loadBanners();
            loadNotices();
        }
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("ACTION_FOUND");
        } else {
            MobclickAgent.onPageEnd("ACTION_FOUND");
        }
    }

    private final class NoticeAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((NoticeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        public NoticeViewHolder createHolder(ViewGroup parent, int viewType) {
            return new NoticeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_find, parent, false));
        }

        public void bindHolder(NoticeViewHolder holder, int position) {
            // position comes from notices, whose size getItemCount reports, so positions line up
            // with the list.
            final DiscoveryNoticesInfo.DiscoveryNoticeInfo info = notices.get(position);
            holder.title.setText(info.getTitle());
            // Each bind gives the image a new params object sized from the values set in
            // setupViews; leftMargin is set on that same object after it is attached.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            holder.image.setLayoutParams(params);
            params.leftMargin = itemMargin;
            imageController.displayImage(info.getImgUrl(), holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click captures this row's info, so a recycled holder opens the notice it
                    // was bound to last.
                    BaseWebViewActivity2.start(getContext(), info.getTitle(), info.getDesc(), info.getShareImg(), info.getUrl());
                }
            });
        }

        @Override
        public int getItemCount() {
            return notices.size();
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it only caches lookups of the row's views.
     */
    private static final class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView desc;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            title = itemView.findViewById(R.id.tv_title);
            desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
