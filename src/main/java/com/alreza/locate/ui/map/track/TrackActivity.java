/*
 * Shows one member's positions for a single day as map markers, with the month's footprint days
 * above. showDay drives everything: it updates the day label, disables "next" on today, starts
 * loadDay, and asks for footprints only when the month key changes. The map and the day's points
 * arrive separately, so drawTrack is called from both the map-ready callback and the day response,
 * and it does nothing while either is missing. Every response first checks that its day or month
 * is still the one shown. A deletion resets footprintMonth and calls showDay, so both requests run
 * again.
 */
package com.alreza.locate.ui.map.track;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.vo.PosOneDayInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.bounds.BoundsBuilder;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarkerOptions;

/**
 * A member's footprints: the track of one day (today at first, moved a day at a time, never past
 * today) as markers on the map, the days of that month that have footprints, and for the user's
 * own track the deletion of the shown day. MapFragment has checked the right to see the track.
 */
public class TrackActivity extends BaseMeActivity implements View.OnClickListener {

    /**
     * The member goes in as a serializable extra; onCreate closes the screen at once if it is
     * missing.
     */
    public static void start(Activity context, MemberModel member) {
        context.startActivity(new Intent(context, TrackActivity.class).putExtra("member", member));
    }

    private HybridMapView mapView;
    private HybridMap map;
    private TextView dayView;
    private TextView nextView;
    private TextView footprintView;
    private TextView stateView;

    private MemberModel member;
    /**
     * Only the date part of this calendar matters, because every comparison and request goes
     * through formatDay. Calendar.add rolls across month and year ends when prev and next move it.
     */
    private Calendar day = Calendar.getInstance();
    /**
     * Month (year * 100 + month) whose footprints are shown, so moving within a month asks once.
     */
    private int footprintMonth = -1;
    /**
     * Null while a day is loading, then the response's list; drawTrack and showState both read it.
     */
    private List<PosOneDayInfo.PosPoint> points;
    /**
     * Marker bitmaps are built once in onCreate and shared by every marker drawn.
     */
    private Bitmap pointIcon;
    private Bitmap startIcon;
    private Bitmap endIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        member = (MemberModel) getIntent().getSerializableExtra("member");
        // Without a member there is no UID to ask for, so the screen closes before the layout is
        // inflated and mapView stays null.
        if (member == null) {
            finish();
            return;
        }
        getLayoutInflater().inflate(R.layout.activity_track, containerLayout, true);
        titleView.setText(getString(R.string.tip_track_title, member.getName()));
        mapView = findViewById(R.id.mapView);
        dayView = findViewById(R.id.tv_track_day);
        nextView = findViewById(R.id.tv_track_next);
        footprintView = findViewById(R.id.tv_track_footprint);
        stateView = findViewById(R.id.tv_track_state);
        findViewById(R.id.tv_track_prev).setOnClickListener(this);
        nextView.setOnClickListener(this);
        View deleteView = findViewById(R.id.tv_track_delete);
        // pos/delOneDay only deletes the caller's own positions.
        if (TextUtils.equals(member.getUID(), mUserPreference.getUID())) {
            // Only the user's own track gets the delete listener; for anyone else the view is
            // hidden.
            deleteView.setOnClickListener(this);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        // Diameters are in dp: 10 for points in the middle, 16 for the start and the end so those
        // stand out.
        pointIcon = createDot(10, "#0088FF");
        startIcon = createDot(16, "#2EB82E");
        endIcon = createDot(16, "#E53935");
        mapView.setOnHybridMapReadyCallback(new HybridMapView.OnHybridMapReadyCallback() {
            @Override
            public void onHybridMapReady(HybridMap hybridMap) {
                // map stays null until this callback, so a drawTrack call before this returns
                // early.
                map = hybridMap;
                map.getUiSettings().setZoomControlsEnabled(false);
                drawTrack();
            }
        });
        mapView.onCreate(savedInstanceState, MapProvider.newMapOptions());
        // The first day's request starts before the map is ready; its points wait in the field
        // until drawTrack can use them.
        showDay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_track_prev:
                // Going back has no lower bound, so any earlier day can be asked for.
                day.add(Calendar.DAY_OF_MONTH, -1);
                showDay();
                break;
            case R.id.tv_track_next:
                // The next button is also disabled on today, and this check keeps the day from
                // passing today even if a click gets through.
                if (!isToday()) {
                    day.add(Calendar.DAY_OF_MONTH, 1);
                    showDay();
                }
                break;
            case R.id.tv_track_delete:
                confirmDelete();
                break;
        }
    }

    private boolean isToday() {
        // Compares "yyyy-MM-dd" strings, so the time of day in either calendar makes no
        // difference.
        return formatDay(day).equals(formatDay(Calendar.getInstance()));
    }

    private static String formatDay(Calendar c) {
        // Locale.US keeps ASCII digits whatever the device locale; the same string is shown,
        // compared and sent as the day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private void showDay() {
        dayView.setText(formatDay(day));
        nextView.setEnabled(!isToday());
        loadDay();
        // Calendar.MONTH counts from 0, so the +1 makes the seventh month of year Y come out as Y
        // * 100 + 7.
        int month = day.get(Calendar.YEAR) * 100 + day.get(Calendar.MONTH) + 1;
        if (month != footprintMonth) {
            footprintMonth = month;
            loadFootprint();
        }
    }

    private void loadDay() {
        final String dayText = formatDay(day);
        // Clearing the points and redrawing removes the previous day's markers at once, before the
        // new answer comes.
        points = null;
        drawTrack();
        stateView.setText(R.string.tip_loading);
        simpleFutureList.add(mPosController.fetchOneDayInfo(member.getUID(), dayText, new LoopRequestCallbackBridge<PosOneDayInfo>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, PosOneDayInfo data, String ctrl, String act) {
                // An answer for a day no longer shown is dropped.
                if (isFinishing() || !dayText.equals(formatDay(day))) return;
                // Success needs both ret 0 and data; otherwise the map stays cleared and a general
                // error is shown.
                if (ret == 0 && data != null) {
                    points = data.getData();
                    drawTrack();
                    showState();
                } else {
                    stateView.setText(R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                if (isFinishing() || !dayText.equals(formatDay(day))) return;
                // The failure message is shown as it comes.
                stateView.setText(msg);
            }
        }));
    }

    /**
     * e.g. "12 positions, 08:02 - 18:45" (times from the first and last UT).
     */
    private void showState() {
        if (points == null || points.size() == 0) {
            // The map was already cleared by drawTrack, so only the text tells the user the day is
            // empty.
            stateView.setText(R.string.tip_track_no_data);
        } else {
            stateView.setText(getString(R.string.tip_track_points, points.size(),
                    timeOf(points.get(0).getUT()), timeOf(points.get(points.size() - 1).getUT())));
        }
    }

    private static String timeOf(String ut) {
        // An empty UT gives an empty time instead of a parse.
        if (TextUtils.isEmpty(ut)) return "";
        // A GMT+8 server time as local "HH:mm", read as the map window reads it
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(DateFormatUtil.parseTime(ut)));
    }

    /**
     * One marker per position, the first and the last in their own colours; the camera takes in
     * the whole track. Runs again when the map or the points arrive, whichever is later.
     */
    private void drawTrack() {
        if (map == null) return;
        // clear removes every marker, including those of the day shown before.
        map.clear();
        if (points == null || points.size() == 0) return;
        BoundsBuilder bounds = MapProvider.newBoundsBuilder();
        int last = points.size() - 1;
        for (int i = 0; i <= last; i++) {
            PosOneDayInfo.PosPoint p = points.get(i);
            HybridLatLng latLng = new HybridLatLng(p.getLat(), p.getLon());
            // The last index is tested first, so a one-point track shows the end icon, not the
            // start icon.
            Bitmap icon = i == last ? endIcon : (i == 0 ? startIcon : pointIcon);
            HybridMarkerOptions options = MapProvider.newMarkerOptions();
            options.icon(MapProvider.getBitmapDescriptorFactory().fromBitmap(icon));
            options.position(latLng);
            // Anchoring at (0.5, 0.5) puts the centre of the dot on the position, not its corner.
            options.anchor(0.5f, 0.5f);
            map.addMarker(options);
            bounds.include(latLng);
        }
        // One point gives bounds with no size, so the camera centres on it at zoom 16 instead.
        if (last == 0) {
            map.moveCamera(MapProvider.getCameraUpdateFactory().newLatLngZoom(new HybridLatLng(points.get(0).getLat(), points.get(0).getLon()), 16));
        } else {
            // The bounds are fitted to the view's pixel size with a 40 dp margin, so markers at
            // the edge stay off the border.
            map.moveCamera(MapProvider.getCameraUpdateFactory().newLatLngBounds(bounds,
                    mapView.getWidth(), mapView.getHeight(), DeviceUtils.dip2px(this, 40)));
        }
    }

    /**
     * pos/footprint answers the days of the month that have positions: {"Data": [3, 5, 12]}.
     */
    private void loadFootprint() {
        // The key is captured so the callback can tell whether the month was changed while the
        // request ran.
        final int month = footprintMonth;
        footprintView.setText("");
        // The key is split back into year and month: for Y * 100 + 7 the request gets "Y" and "7",
        // with no leading zero.
        simpleFutureList.add(mPosController.fetchMonthlyPos(member.getUID(), String.valueOf(month / 100), String.valueOf(month % 100),
                new LoopRequestCallbackBridge<JSONObject>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                        // A stale or failed answer leaves the text blank, as loadFootprint set it.
                        if (isFinishing() || month != footprintMonth || ret != 0 || data == null) return;
                        JSONArray days = data.optJSONArray("Data");
                        StringBuilder sb = new StringBuilder();
                        // A missing "Data" array skips the loop, so the "none" text is shown.
                        for (int i = 0; days != null && i < days.length(); i++) {
                            if (sb.length() > 0) sb.append(", ");
                            sb.append(days.optInt(i));
                        }
                        footprintView.setText(sb.length() == 0 ? getString(R.string.tip_track_month_none)
                                : getString(R.string.tip_track_month_days, sb.toString()));
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                        if (isFinishing() || month != footprintMonth) return;
                        footprintView.setText(msg);
                    }
                }));
    }

    private void confirmDelete() {
        // The day is read when the dialog opens, so the deletion is for the day named in its
        // message.
        final String dayText = formatDay(day);
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_track_delete_confirm, dayText))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        deleteDay(dayText);
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * After a deletion the day and the month's footprints are asked again.
     */
    private void deleteDay(String dayText) {
        showProgressBar(true);
        // No UID is passed: the request works on the caller's own positions.
        simpleFutureList.add(mPosController.deleteOneDay(dayText, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                // The progress bar is hidden before the finishing check, so it never stays up.
                showProgressBar(false);
                if (isFinishing()) return;
                if (ret == 0) {
                    showToast(R.string.tip_ctrl_ok);
                    // Resetting to -1 makes showDay ask for footprints again even though the month
                    // has not changed.
                    footprintMonth = -1;
                    showDay();
                } else {
                    showToast(R.string.tip_ctrl_no);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                showProgressBar(false);
                showToast(msg);
            }
        }));
    }

    /**
     * A filled dot of diameter dp, used as a position marker.
     */
    private Bitmap createDot(int dp, String color) {
        // With a density of 2, 16 dp gives a bitmap of about 32 px.
        int size = DeviceUtils.dip2px(this, dp);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(color));
        paint.setAntiAlias(true);
        // Centre and radius are both size >> 1, so for 32 px the circle is centred at (16, 16)
        // with radius 16 and fills the square.
        new Canvas(bitmap).drawCircle(size >> 1, size >> 1, size >> 1, paint);
        return bitmap;
    }

    @Override
    public void onFunctionClick() {
    }

    @Override
    protected void onResume() {
        // mapView is null when onCreate stopped early for a missing member, so each lifecycle call
        // is guarded.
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
