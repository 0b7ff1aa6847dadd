/*
 * Takes a fence, its group id, the creator flag and fromType from the intent, shows the passed
 * name and radius at once, then fetches the group's fence list again and swaps in the entry with
 * the same FenceID. Drawing needs both the map and the fence: drawFence runs when the map becomes
 * ready and again whenever the list or an edit result replaces fence. It returns early until map
 * is set, so whichever of the two arrives last draws. Changes come back from
 * ActivityV3SafeRegionSelector through onActivityResult, and a delete finishes the screen.
 */
package com.alreza.locate.ui.me.fence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.fence.FenceController;
import com.alreza.locate.model.Fence.FenceList;
import com.alreza.locate.model.Fence.FenceModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarkerOptions;

/**
 * Shows one fence of group gid on the map (its circle and centre), with its name and radius. The
 * fence is read again from the group's list, so a tile that carries only the id shows in full,
 * and a fence deleted meanwhile closes the screen. The group's creator can change the fence
 * (ActivityV3SafeRegionSelector) or delete it.
 */
public class ActivityV3Fence extends BaseMeActivity {

    /**
     * isCreator is taken from the caller and not checked here; it alone decides whether modify and
     * delete appear.
     */
    public static void start(Activity activity, FenceModel fence, String gid, boolean isCreator, int fromType) {
        activity.startActivity(new Intent(activity, ActivityV3Fence.class)
                .putExtra("fence", fence)
                .putExtra("gid", gid)
                .putExtra("isCreator", isCreator)
                .putExtra("fromType", fromType));
    }

    private HybridMapView mapView;
    private HybridMap map;
    private TextView tv_fence_name;
    private TextView tv_fence_radius;

    private FenceModel fence;
    private String gid;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fence = (FenceModel) getIntent().getSerializableExtra("fence");
        gid = getIntent().getStringExtra("gid");
        fromType = getIntent().getIntExtra("fromType", 0);
        // The FenceID is needed for both the refetch match and the delete, and gid for every
        // request, so if either is missing the screen ends before layout.
        if (fence == null || TextUtils.isEmpty(fence.getFenceID()) || TextUtils.isEmpty(gid)) {
            finish();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.activity_v3_fence, containerLayout);
        mapView = (HybridMapView) view.findViewById(R.id.mapView);
        tv_fence_name = (TextView) view.findViewById(R.id.tv_fence_name);
        tv_fence_radius = (TextView) view.findViewById(R.id.tv_fence_radius);
        View tv_fence_delete = view.findViewById(R.id.tv_fence_delete);
        titleView.setText(R.string.ctrl_fence);

        // Non-creators get no function button, and the delete text is removed; onFunctionClick has
        // no check of its own and relies on the button staying hidden.
        if (getIntent().getBooleanExtra("isCreator", false)) {
            functionView.setText(R.string.ctrl_modify);
            functionView.setVisibility(View.VISIBLE);
            tv_fence_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        } else {
            tv_fence_delete.setVisibility(View.GONE);
        }

        // Fills the labels from the passed fence before the refetch, so a tile that carries only
        // the id shows whatever name and radius it has until the list arrives.
        showFence();
        // map stays null until this callback runs, and drawFence does nothing before then.
        mapView.setOnHybridMapReadyCallback(new HybridMapView.OnHybridMapReadyCallback() {
            @Override
            public void onHybridMapReady(HybridMap hybridMap) {
                map = hybridMap;
                drawFence();
            }
        });
        mapView.onCreate(savedInstanceState, MapProvider.newMapOptions());
        // Unlike the list screen, this refetch runs once per onCreate, not on each resume.
        loadFence();
    }

    private void loadFence() {
        simpleFutureList.add(FenceController.getInstance(this).getFences(gid, new LoopRequestCallbackBridge<FenceList>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, FenceList data, String apiController, String apiAction) {
                // A failed or empty reply keeps the passed fence and leaves the screen open; only
                // a successful list that lacks the FenceID counts as deleted.
                if (isFinishing() || ret != 0 || data == null || data.getData() == null) return;
                for (FenceModel model : data.getData()) {
                    // Matching is exact string equality on FenceID, and the first match replaces
                    // fence wholesale.
                    if (fence.getFenceID().equals(model.getFenceID())) {
                        fence = model;
                        showFence();
                        drawFence();
                        return;
                    }
                }
                // Reached only when the loop finds no match, e.g. a list of three fences, none
                // with this id.
                ToastUtils.show(ActivityV3Fence.this, R.string.tip_fence_gone);
                finish();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                if (isFinishing()) return;
                ToastUtils.show(ActivityV3Fence.this, err);
            }
        }));
    }

    private void showFence() {
        tv_fence_name.setText(fence.getName());
        tv_fence_radius.setText(getString(R.string.tip_fence_radius, fence.getRadius()));
    }

    private void drawFence() {
        if (map == null) {
            return;
        }
        // Clearing first makes a redraw after an edit or refetch replace the old circle and marker
        // instead of stacking them.
        map.clear();
        // A tile that carries only the id has no centre yet; it is drawn once the list arrives.
        if (fence.getLat() != 0 || fence.getLon() != 0) {
            HybridLatLng center = new HybridLatLng(fence.getLat(), fence.getLon());
            drawFence(this, map, center, fence.getRadius());
            // Zoom level 15 is the same level the selector uses.
            map.moveCamera(MapProvider.getCameraUpdateFactory().newLatLngZoom(center, 15));
        }
    }

    /**
     * Draws a fence as a circle of radius metres around center, with a dot on the centre.
     */
    static void drawFence(Context context, HybridMap map, HybridLatLng center, int radius) {
        // ActivityV3SafeRegionSelector draws its preview through this same method; it only adds
        // shapes and never clears, so callers clear the map first.
        HybridCircleOptions circleOptions = MapProvider.newCircleOptions();
        circleOptions.center(center);
        circleOptions.radius(radius);
        circleOptions.fillColor(context.getResources().getColor(R.color.fence_border_content_color));
        circleOptions.strokeColor(context.getResources().getColor(R.color.fence_border_color));
        circleOptions.strokeWidth(2);
        map.addCircle(circleOptions);

        // The dot is 20 dp converted to pixels, so it keeps the same on-screen size across screen
        // densities.
        int size = DeviceUtils.dip2px(context, 20);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#0088FF"));
        paint.setAntiAlias(true);
        // size >> 1 halves the size for both centre and radius, so the circle fills the bitmap
        // edge to edge; e.g. 60 px gives centre (30, 30) and radius 30.
        new Canvas(icon).drawCircle(size >> 1, size >> 1, size >> 1, paint);
        HybridMarkerOptions markerOptions = MapProvider.newMarkerOptions();
        markerOptions.icon(MapProvider.getBitmapDescriptorFactory().fromBitmap(icon));
        markerOptions.position(center);
        // Anchoring at the middle puts the dot's centre, not its lower edge, on the fence centre.
        markerOptions.anchor(0.5f, 0.5f);
        map.addMarker(markerOptions);
    }

    private void confirmDelete() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_fence_del))
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts, so the progress bar
                        // shows on the bare screen.
                        deleteFence();
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void deleteFence() {
        showProgressBar(true);
        // Deletes by gid and FenceID; the JSON reply body is not read.
        simpleFutureList.add(FenceController.getInstance(this).deleteFence(gid, fence.getFenceID(), new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                if (ret == 0) {
                    ToastUtils.show(ActivityV3Fence.this, R.string.tip_fence_deleted);
                    // Closing returns to the list screen, whose reload on resume drops the deleted
                    // row.
                    finish();
                } else {
                    // A non-zero ret shows a generic failure and keeps the screen open, so the
                    // user can try again.
                    ToastUtils.show(ActivityV3Fence.this, R.string.tip_setting_failed);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                ToastUtils.show(ActivityV3Fence.this, err);
            }
        }));
    }

    /**
     * Changes the fence (creator only; the button shows only for the creator).
     */
    @Override
    public void onFunctionClick() {
        // Passes the current fence, which may already be the refetched one; the selector is
        // started for a result, so its reply lands in onActivityResult below.
        ActivityV3SafeRegionSelector.start(this, fence, gid, fromType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries a fence is taken; a cancelled selector leaves the fence as it
        // was.
        if (requestCode == ActivityV3SafeRegionSelector.REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getSerializableExtra("fence") != null) {
            // The returned fence is the server's reply or, when that reply was null, the
            // selector's own copy.
            fence = (FenceModel) data.getSerializableExtra("fence");
            showFence();
            drawFence();
        }
    }

    @Override
    protected void onResume() {
        // mapView is null when onCreate ended early, so each forwarded lifecycle call checks it
        // first.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
