/*
 * Builds a working FenceModel from the passed fence, copying its id and name and taking its radius
 * and centre when they are set. With no fence passed, it builds a blank one whose centre comes
 * from startPoint. center and radius hold the editable state: the slider rewrites radius, a map
 * tap rewrites center, and each change calls drawRegion, which redraws through
 * ActivityV3Fence.drawFence once the map is ready. onFunctionClick checks the name and centre,
 * copies them with the radius into the fence, sends it with FenceController.setFence, then returns
 * the saved fence and finishes.
 */
package com.alreza.locate.ui.me.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.fence.FenceController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.model.Fence.FenceModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.net.URLDecoder;

import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.map.HybridMap;

/**
 * Picks the safe region of a fence of group gid: a tap on the map sets the centre, the slider the
 * radius (100 m to 3 km in steps of 50 m), and the name is typed. With no fence it adds one,
 * starting at the user's own last position in the group (else another member's); with a fence it
 * changes that one. The saved fence goes back to the caller under "fence" (RESULT_OK).
 */
public class ActivityV3SafeRegionSelector extends BaseMeActivity {
    /**
     * ActivityV3Fence compares against this in onActivityResult; start uses it for every launch.
     */
    static final int REQUEST_CODE = 301;
    /**
     * The slider counts steps: progress 0 is MIN_RADIUS, and each unit adds RADIUS_STEP metres.
     */
    private static final int MIN_RADIUS = 100;
    private static final int MAX_RADIUS = 3000;
    private static final int RADIUS_STEP = 50;
    /**
     * Used for a new fence, and for a given fence whose radius is not positive.
     */
    private static final int DEFAULT_RADIUS = 500;

    /**
     * @param fence the fence to change, or null to add one
     */
    public static void start(Activity activity, FenceModel fence, String gid, int fromType) {
        activity.startActivityForResult(new Intent(activity, ActivityV3SafeRegionSelector.class)
                .putExtra("fence", fence)
                .putExtra("gid", gid)
                .putExtra("fromType", fromType), REQUEST_CODE);
    }

    private HybridMapView mapView;
    private HybridMap map;
    private EditText et_fence_name;
    private SeekBar sb_fence_radius;
    private TextView tv_fence_radius;

    private String gid;
    /** The fence being edited, or a new one with no FenceID. */
    private FenceModel fence;
    private HybridLatLng center;
    private int radius = DEFAULT_RADIUS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gid = getIntent().getStringExtra("gid");
        if (TextUtils.isEmpty(gid)) {
            finish();
            return;
        }
        FenceModel given = (FenceModel) getIntent().getSerializableExtra("fence");
        // Only the FenceID and name are copied over; lat, lon and radius are written from center
        // and radius on save.
        fence = new FenceModel();
        if (given != null) {
            fence.setFenceID(given.getFenceID());
            fence.setName(given.getName());
            // A zero or negative radius keeps DEFAULT_RADIUS.
            if (given.getRadius() > 0) {
                radius = given.getRadius();
            }
            // 0,0 is read as no position, as in ActivityV3Fence, so such a fence starts without a
            // centre and needs a tap.
            if (given.getLat() != 0 || given.getLon() != 0) {
                center = new HybridLatLng(given.getLat(), given.getLon());
            }
        } else {
            // startPoint may also return null, which leaves the map empty until a tap.
            center = startPoint();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.activity_v3_safe_region, containerLayout);
        mapView = (HybridMapView) view.findViewById(R.id.mapView);
        et_fence_name = (EditText) view.findViewById(R.id.et_fence_name);
        sb_fence_radius = (SeekBar) view.findViewById(R.id.sb_fence_radius);
        tv_fence_radius = (TextView) view.findViewById(R.id.tv_fence_radius);
        titleView.setText(given == null ? R.string.ctrl_add_fence : R.string.ctrl_modify);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(fence.getName())) {
            et_fence_name.setText(fence.getName());
        }
        // Max is (3000 - 100) / 50 = 58 units.
        sb_fence_radius.setMax((MAX_RADIUS - MIN_RADIUS) / RADIUS_STEP);
        // The radius is clamped before conversion; e.g. 500 gives (500 - 100) / 50 = 8, and 5000
        // is clamped to 3000, giving 58. Integer division drops an off-step value: 520 also gives
        // 8, but radius stays 520 until the user moves the slider.
        sb_fence_radius.setProgress((Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius)) - MIN_RADIUS) / RADIUS_STEP);
        // The label shows radius itself, which may lie outside the slider's range.
        tv_fence_radius.setText(getString(R.string.tip_fence_radius, radius));
        sb_fence_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves by the user change radius: progress 0 gives 100 m, and 58 gives 3000
                // m.
                if (fromUser) {
                    radius = MIN_RADIUS + progress * RADIUS_STEP;
                    tv_fence_radius.setText(getString(R.string.tip_fence_radius, radius));
                    // No camera move while sliding, so the map view stays where the user left it.
                    drawRegion(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mapView.setOnHybridMapReadyCallback(new HybridMapView.OnHybridMapReadyCallback() {
            @Override
            public void onHybridMapReady(HybridMap hybridMap) {
                map = hybridMap;
                // A tap anywhere moves the centre and keeps the current radius.
                map.setOnMapClickListener(new HybridMap.MapClickListener() {
                    @Override
                    public void onMapClick(HybridLatLng latLng) {
                        center = latLng;
                        drawRegion(false);
                    }
                });
                // The first draw also moves the camera to the starting centre, if there is one.
                drawRegion(true);
            }
        });
        mapView.onCreate(savedInstanceState, MapProvider.newMapOptions());
    }

    /**
     * The user's own last position in the group, else the first member with one, else null.
     */
    private HybridLatLng startPoint() {
        // The group comes from the local V3AllInfoDAO store, not from the server.
        GroupModel group = V3AllInfoDAO.getInstance().getGroup(gid);
        if (group == null || group.getMember() == null) {
            return null;
        }
        MemberModel found = null;
        for (MemberModel member : group.getMember()) {
            // Members at 0,0 count as having no position and are skipped.
            if (member.getLat() == 0 && member.getLon() == 0) {
                continue;
            }
            // The user's own record ends the search at once; otherwise the first member with a
            // position is kept. For example, [A at 0,0, B, user] gives the user, and [A at 0,0, B,
            // C] without the user gives B.
            if (member.getUID() != null && member.getUID().equals(mUserPreference.getUID())) {
                found = member;
                break;
            }
            if (found == null) {
                found = member;
            }
        }
        return found == null ? null : new HybridLatLng(found.getLat(), found.getLon());
    }

    /**
     * Redraws the region; moveCamera also centres the map on it.
     */
    private void drawRegion(boolean moveCamera) {
        if (map == null) {
            return;
        }
        // Clearing comes before the null check, so a map with no centre is emptied too.
        map.clear();
        if (center == null) {
            return;
        }
        ActivityV3Fence.drawFence(this, map, center, radius);
        if (moveCamera) {
            map.moveCamera(MapProvider.getCameraUpdateFactory().newLatLngZoom(center, 15));
        }
    }

    /**
     * Saves the region; it needs a name and a centre.
     */
    @Override
    public void onFunctionClick() {
        // The name is trimmed, so a name of only spaces counts as empty.
        String name = et_fence_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, R.string.tip_fence_name_empty);
            return;
        }
        if (center == null) {
            ToastUtils.show(this, R.string.tip_fence_pick_center);
            return;
        }
        // Fields are written into fence only after both checks pass, so a rejected save leaves it
        // as it was.
        fence.setName(name);
        fence.setLat(center.latitude);
        fence.setLon(center.longitude);
        fence.setRadius(radius);
        showProgressBar(true);
        // The same setFence call serves both adding and changing; only the fence's FenceID, unset
        // for a new fence, differs.
        simpleFutureList.add(FenceController.getInstance(this).setFence(gid, fence, new LoopRequestCallbackBridge<FenceModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, FenceModel data, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                if (ret == 0) {
                    ToastUtils.show(ActivityV3SafeRegionSelector.this, getString(R.string.tip_setting_success));
                    // Returns the server's fence when the reply has one, else the local copy,
                    // which for a new fence carries no FenceID.
                    setResult(RESULT_OK, new Intent().putExtra("fence", data != null ? data : fence));
                    finish();
                } else {
                    // A refusal carries the server's reason in the "err" header.
                    try {
                        // If resp or the header is missing, or decoding throws, the catch falls
                        // back to the generic message.
                        ToastUtils.show(ActivityV3SafeRegionSelector.this, URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                    } catch (Exception e1) {
                        ToastUtils.show(ActivityV3SafeRegionSelector.this, getString(R.string.tip_setting_failed));
                    }
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                ToastUtils.show(ActivityV3SafeRegionSelector.this, err);
            }
        }));
    }

    @Override
    protected void onResume() {
        // mapView is null when onCreate ended early, so each forwarded lifecycle call checks it.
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
