/*
 * Shows a grid of device and member types that can be added to a group, then sends the user on to
 * the add screen for the chosen type. The group id and origin code come from start; an empty group
 * id closes the screen before anything is built. The list is built once into typeList, which both
 * the adapter and the click handler index by position, so rows and clicks refer to the same item.
 */
package com.alreza.locate.ui.me.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.smatrband.ui.main.BandMainActivity;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddTypeActivity extends BaseMeActivity {
    @Bind(R.id.gv)
    GridView gv;
    /**
     * Required; onCreate finishes the screen when it is null or empty.
     */
    private String gid;
    private TypeAdapter typeAdapter;
    private List<TypeItem> typeList;
    /**
     * Passed through unchanged to AddMemberActivity, which uses it for analytics naming and for
     * the scanner.
     */
    private int fromType;

    @Override
    public void onFunctionClick() {

    }

    public static void start(Activity activity, String gid, int from) {
        activity.startActivity(new Intent(activity, ChooseAddTypeActivity.class)
                .putExtra("GID", gid)
                .putExtra("fromType", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout into the base class's container and binds gv from it; titleView,
        // used in setupGrid, is inherited.
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_choose_type, containerLayout));
        gid = getIntent().getStringExtra("GID");
        if (TextUtils.isEmpty(gid)) {
            finish();
            return;
        }
        fromType = getIntent().getIntExtra("fromType", 0);
        buildTypeList();
        setupGrid();
    }

    private void setupGrid() {
        titleView.setText(R.string.ctrl_add);
        gv.setAdapter(typeAdapter = new TypeAdapter());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are told apart by their image resource, since each type uses its own
                // drawable.
                TypeItem model = typeList.get(i);
                if (model.imageRes == R.drawable.icon_type_band) {
                    // The band entry needs API level 18 or newer; older devices get a
                    // not-supported tip instead. It opens BandMainActivity in a new task and, like
                    // the other branch, leaves this screen open.
                    if (Build.VERSION.SDK_INT >= 18) {
                        Intent intent = new Intent(ChooseAddTypeActivity.this, BandMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(ChooseAddTypeActivity.this, getString(R.string.tip_not_support));
                    }
                    return;
                }
                if (model.imageRes == R.drawable.icon_type_add_user) {
                    MobclickAgent.onEvent(ChooseAddTypeActivity.this,"show_map_add");
                }
                // Every type except the band, whatever was picked, leads to the same add-member
                // screen with the same group id and origin.
                AddMemberActivity.start(ChooseAddTypeActivity.this, gid, fromType);
            }
        });
    }

    /**
     * Logs the show_map_add event each time the list is built, and again when the add-member entry
     * is clicked. The grid order follows the order in which items are added here.
     */
    private void buildTypeList() {
        MobclickAgent.onEvent(this,"show_map_add");
        typeList = new ArrayList<>();
        if ("CP".equals("ITOD")) {
            typeList.add(new TypeItem(R.string.ctrl_type_watch, R.drawable.icon_type_watch));
            typeList.add(new TypeItem(R.string.ctrl_type_phone, R.drawable.icon_type_phone));
            typeList.add(new TypeItem(R.string.ctrl_type_add_member, R.drawable.icon_type_add_user));
        } else {
            typeList.add(new TypeItem(R.string.ctrl_type_add_member, R.drawable.icon_type_add_user));
            typeList.add(new TypeItem(R.string.ctrl_type_watch, R.drawable.icon_type_watch));
            typeList.add(new TypeItem(R.string.ctrl_type_loc, R.drawable.icon_type_loc));
            typeList.add(new TypeItem(R.string.ctrl_type_pk, R.drawable.icon_type_package));
            if (TextUtils.isEmpty("ITOD") || "XJ".equals("ITOD")) {
                typeList.add(new TypeItem(R.string.ctrl_type_band, R.drawable.icon_type_band));
            }
            typeList.add(new TypeItem(R.string.ctrl_type_car, R.drawable.icon_type_car));
            typeList.add(new TypeItem(R.string.ctrl_type_g, R.drawable.icon_type_g));
            typeList.add(new TypeItem(R.string.ctrl_type_phone, R.drawable.icon_type_phone));
            typeList.add(new TypeItem(R.string.ctrl_type_ic, R.drawable.icon_type_ic));
        }
    }

    /**
     * Pairs a label string resource with its icon drawable resource.
     */
    private class TypeItem {
        int nameRes;
        int imageRes;

        public TypeItem(int nameRes, int imageRes) {
            this.nameRes = nameRes;
            this.imageRes = imageRes;
        }
    }

    private class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int i) {
            return typeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row on each call and fills it from the item at the same position.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(ChooseAddTypeActivity.this).inflate(R.layout.item_choose_type, viewGroup, false);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TypeItem typeModel = typeList.get(i);
            iv_pic.setBackgroundDrawable(getResources().getDrawable(typeModel.imageRes));
            tv_name.setText(typeModel.nameRes);
            return view;
        }
    }
}
