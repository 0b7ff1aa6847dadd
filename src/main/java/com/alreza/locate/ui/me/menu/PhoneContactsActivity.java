/*
 * Picks a phone contact to invite into a group. onCreate reads every phone number from the
 * contacts provider into contacts, and the adapter shows that list. A tap cleans the number and
 * searches it through UserController.searchUser. If the first match is not already in group gid,
 * inviteMember sends GroupController.inviteMember, and a successful invite closes the screen. Each
 * request shows the progress bar and clears it in both callbacks.
 */
package com.alreza.locate.ui.me.menu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.model.user.SearchUser;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.ui.base.BaseMeActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the phone's contacts (READ_CONTACTS is granted before it opens). Tapping one looks the
 * number up as a user and invites that user into group "GID", as AddMemberFragment does with a
 * typed number.
 */
public class PhoneContactsActivity extends BaseMeActivity implements AdapterView.OnItemClickListener {

    /**
     * Puts the group ID under "GID", the key onCreate reads back.
     */
    public static void start(Activity context, String gid) {
        context.startActivity(new Intent(context, PhoneContactsActivity.class).putExtra("GID", gid));
    }

    /**
     * The group that the search and the invite are made for; it is null if the caller passes none.
     */
    private String gid;
    /**
     * {name, number} per phone number, in the provider's name order.
     */
    private List<String[]> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_phone_contacts, containerLayout, true);
        titleView.setText(R.string.ctrl_phone_contacts);
        gid = getIntent().getStringExtra("GID");
        ListView listView = (ListView) findViewById(R.id.lv_contacts);
        // The empty view appears when the provider gives no numbers or the read is refused.
        listView.setEmptyView(findViewById(R.id.tv_contacts_empty));
        // Contacts load synchronously before the adapter is set, so the first layout pass already
        // sees the full list.
        loadContacts();
        listView.setAdapter(new ContactAdapter());
        listView.setOnItemClickListener(this);
    }

    private void loadContacts() {
        Cursor cursor = null;
        try {
            // Only the name and number are read, sorted by DISPLAY_NAME. The phone table has one
            // row per number, so a contact with two numbers gives two entries.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor leaves contacts empty; the finally block still runs and skips close.
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                // Rows without a number are skipped, so every entry has a number to search.
                if (!TextUtils.isEmpty(number)) {
                    contacts.add(new String[]{cursor.getString(0), number});
                }
            }
        } catch (SecurityException e) {
            // The query throws before any row is read, so the list stays empty and the empty view
            // shows.
            showToast(R.string.tip_permission_contacts);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Spaces, dashes and brackets are dropped, so "138 0013-8000" searches "13800138000".
     */
    static String cleanNumber(String number) {
        // Only digits and '+' remain, so "+86 (138) 0013-8000" becomes "+8613800138000". A number
        // made only of symbols becomes "", which searchUser rejects.
        return number.replaceAll("[^0-9+]", "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contacts directly, since getItemId returns the position and the list
        // has no header.
        searchUser(cleanNumber(contacts.get(position)[1]));
    }

    private void searchUser(String number) {
        if (TextUtils.isEmpty(number)) {
            showToast(R.string.tip_phone_loc_not_emty);
            return;
        }
        showProgressBar(true);
        // The search is scoped to gid, and JsonClassParser turns the reply into a SearchUser.
        simpleFutureList.add(mUserController.searchUser(gid, number, new JsonClassParser<SearchUser>(SearchUser.class), new LoopRequestCallbackBridge<SearchUser>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, SearchUser data, String ctrl, String act) {
                showProgressBar(false);
                if (ret != 0) {
                    showToast(R.string.tip_request_error);
                } else if (data == null || data.getData() == null || data.getData().size() == 0) {
                    // No match, or an empty data list, ends here without an invite.
                    showToast(R.string.tip_add_user_not);
                } else {
                    // Only the first match is used when several users share the number.
                    MemberModel info = data.getData().get(0);
                    // A non-null position in the local V3AllInfoDAO data for gid and this WID
                    // counts as already a member, so no invite is sent.
                    if (V3AllInfoDAO.getInstance().getMemberPos(gid, info.getWID()) != null) {
                        showToast(R.string.tip_member_in_group);
                    } else {
                        inviteMember(info.getUID());
                    }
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
     * ret 0 sent (the screen closes), -1 refused with the text in header err, 1 the user has no
     * WID.
     */
    private void inviteMember(String uid) {
        showProgressBar(true);
        simpleFutureList.add(mGroupController.inviteMember(gid, uid, 0L, "", new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                showProgressBar(false);
                if (ret == 0) {
                    showToast(R.string.tip_qr_str_invite_send);
                    finish();
                } else if (ret == 1) {
                    showToast(R.string.tip_no_wid);
                } else {
                    // The refusal text comes URL-encoded in the err header. If that header is
                    // absent, decode throws on the null value and the catch shows
                    // tip_qr_str_invite_fail.
                    try {
                        showToast(URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                    } catch (Exception e1) {
                        showToast(R.string.tip_qr_str_invite_fail);
                    }
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                showProgressBar(false);
                showToast(msg);
            }
        }));
    }

    @Override
    public void onFunctionClick() {
    }

    /**
     * Backed directly by contacts; each row uses the platform two-line item, with the name on top
     * and the number below.
     */
    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, since both texts are overwritten for every
            // position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            String[] contact = contacts.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(contact[0]);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(contact[1]);
            return convertView;
        }
    }
}
