package com.alreza.locate.ui.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreza.locate.R;

import java.util.List;

/**
 * The group list of the map's title popup. Each entry is {group name, GID, index in the group
 * list}. The selected group is ticked and groups with unread chat carry a dot.
 */
public class GroupTabAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String[]> groupTabs;
    private int selected = 0;
    /**
     * GIDs with unread chat, joined by ","; empty when none has.
     */
    private String unread = "";

    public GroupTabAdapter(Context context, List<String[]> groupTabs) {
        this.inflater = LayoutInflater.from(context);
        this.groupTabs = groupTabs;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setUnread(String unread) {
        this.unread = unread == null ? "" : unread;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupTabs.size();
    }

    @Override
    public Object getItem(int position) {
        return groupTabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_tab, parent, false);
        }
        String[] tab = groupTabs.get(position);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(tab[0]);
        convertView.findViewById(R.id.iv_group_selected).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.iv_group_unread).setVisibility(isUnread(tab[1]) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private boolean isUnread(String gid) {
        return gid != null && ("," + unread + ",").contains("," + gid + ",");
    }
}
