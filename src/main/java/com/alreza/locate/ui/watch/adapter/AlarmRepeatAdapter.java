package com.alreza.locate.ui.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The repeat choices of an alarm (labels given as string resources), with the chosen row marked.
 * -1 means no row is chosen. Multi-choice rows show a check box, single-choice rows a radio
 * button.
 */
public class AlarmRepeatAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int[] options;
    private int selectedPosition = -1;
    private boolean multiChoice;

    public AlarmRepeatAdapter(Context context, int[] options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Built anew each time, since the row kind follows the choice mode.
        CheckedTextView view = (CheckedTextView) inflater.inflate(multiChoice
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, parent, false);
        view.setText(options[position]);
        view.setChecked(position == selectedPosition);
        return view;
    }
}
