/*
 * Lists lost-person records page by page in a pull-to-refresh RecyclerView. initView sets up the
 * controllers, the list and its adapter, then asks for the first page. lastTime is the paging
 * cursor: when it is empty, a response replaces the list; otherwise it is appended, and each
 * non-empty response supplies the next cursor. Pulling down resets the cursor, and pulling up
 * continues from it. Tapping a row opens FindLostDetialActivity, and the function button opens
 * PublishLostActivity.
 */
package com.alreza.locate.ui.findlost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.controller.lost.LostController;
import com.alreza.locate.model.lost.LostListModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FindLostListActivity extends BaseMeActivity {
    @Bind(R.id.pull_refresh_listview) PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private LostController lostController;
    private ImageController imageController;
    /**
     * Backing data that LostAdapter reads directly, so each change to it is followed by a notify
     * call on the adapter.
     */
    private List<LostListModel.LostModel> lostList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LostAdapter adapter;
    /**
     * Null or empty means the next response is a first page; otherwise it holds the value from the
     * last non-empty response's getLastTime.
     */
    private String lastTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_find_lost_list, containerLayout, true));
        initView();
    }


    private void initView() {
        imageController = ImageController.getInstance(this);
        lostController = LostController.getInstance(this);
        functionView.setText("发布");
        functionView.setVisibility(View.VISIBLE);
        titleView.setText("寻人");

        recyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        // Setting the listener needs a mode; the mode is then DISABLED before the first load, so
        // no pull gesture works until a response sets a mode.
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshRecyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter = new LostAdapter());
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadData();
    }

    private void loadData() {
        lostController.getLostList(lastTime, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object obj, String apiController, String actionName) {
                handleResult(e, resp, ret, (LostListModel) obj, apiController, actionName);
            }

            public void handleResult(final Exception e, final AsyncHttpResponse resp, final int ret, final LostListModel obj, final String apiController, final String actionName) {
                // The response may arrive after the activity has started finishing, in which case
                // no view is touched.
                if (!isFinishing()) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    if (obj != null && obj.getData() != null && obj.getData().size() > 0) {
                        if (TextUtils.isEmpty(lastTime)) {
                            lostList.clear();
                        }
                        // The size is taken before addAll so the inserted range can be reported;
                        // with 10 rows and a page of 5 this notifies inserted positions 10 through
                        // 14.
                        int lastSize = lostList.size();
                        lostList.addAll(obj.getData());
                        if (TextUtils.isEmpty(lastTime)) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRangeInserted(lastSize, lostList.size() - lastSize);
                        }
                        // The cursor only moves on a non-empty page, and BOTH turns loading at the
                        // end back on.
                        lastTime = obj.getLastTime();
                        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        // An empty first page empties the list. An empty page turns off loading at
                        // the end, leaving only refresh from the start.
                        if (TextUtils.isEmpty(lastTime)) {
                            lostList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String actionName) {
                // The toast shows the failure text passed in as err. With nothing listed yet, e.g.
                // after a failed first load, refresh from the start is turned on to retry.
                if (null != mPullToRefreshRecyclerView) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    if (lostList.isEmpty()) {
                        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    ToastUtils.show(FindLostListActivity.this, err);
                }
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // TextUtils.isEmpty treats "" like null, so the reply to this request replaces the
            // list.
            lastTime = "";
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The cursor is left as it is, so the reply is appended after the current rows.
            loadData();
        }
    };
    @Override
    public void onFunctionClick(){
        startActivity(new Intent(this,PublishLostActivity.class));
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Static, so it holds no activity reference; each row's views are looked up once when the
     * holder is created.
     */
    private static final class LostViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameView, sexView, timeView, addressView, descView;

        public LostViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_img);
            nameView = view.findViewById(R.id.tv_name);
            sexView = view.findViewById(R.id.tv_sex);
            timeView = view.findViewById(R.id.tv_time);
            addressView = view.findViewById(R.id.tv_address);
            descView = view.findViewById(R.id.tv_desc);
        }
    }


    private final class LostAdapter extends RecyclerView.Adapter<LostViewHolder> {
        public LostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LostViewHolder(LayoutInflater.from(FindLostListActivity.this).inflate(R.layout.item_find_lost, parent, false));
        }

        public void onBindViewHolder(final LostViewHolder holder, int position) {
            final LostListModel.LostModel model = lostList.get(position);
            // Only the first image is shown; "a.jpg,b.jpg" gives a.jpg, while ",," splits to an
            // empty array and skips the image call.
            String imgs[] = model.getImg().split(",");
            if (imgs.length > 0) {
                imageController.displayImage(imgs[0], holder.image, 0);
            }
            holder.nameView.setText(model.getName());
            // Same mapping as the detail screen: 1 gives the first label, any other value the
            // second.
            holder.sexView.setText(model.getSex()==1?"男":"女");
            holder.timeView.setText(model.getLTime());
            holder.addressView.setText(model.getLAddr());
            holder.descView.setText(model.getContent());
            // The listener is replaced on every bind, so a recycled row opens the model it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindLostDetialActivity.start(FindLostListActivity.this,model);
                }
            });
        }

        @Override
        public int getItemCount() {
            return lostList.size();
        }
    }
}
