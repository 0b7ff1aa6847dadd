/*
 * Holds its title, items, colour and listener in plain fields that Builder.show copies into a new
 * fragment before showing it. onCreateDialog then builds the sheet in code: a white vertical
 * LinearLayout of centred TextView rows inside a title-less Dialog whose window sits at the bottom
 * at full width. Only item rows report to the listener; the Cancel row and Back close the sheet
 * with no callback.
 */
package com.alreza.locate.ui.widget.actionsheet;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.locate.R;

/**
 * A bottom action sheet: an optional title, one row per item and a Cancel row. Tapping an item
 * closes the sheet and reports its position. Built with build(fragmentManager)...show(), which
 * shows it under the builder's tag.
 */
public class AndroidActionSheetFragment extends DialogFragment {
    private String title;
    private String[] items;
    private int color = Color.BLACK;
    private ItemClickListener listener;

    /**
     * Entry point; the builder keeps the manager for show.
     */
    public static Builder build(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getResources().getDisplayMetrics().density;
        // 14 dp of padding on every side of each row, converted to pixels and truncated toward
        // zero.
        int padding = (int) (14 * density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // A null or empty title adds no row; the title row gets no click listener, so tapping it
        // does nothing.
        if (title != null && title.length() > 0) {
            layout.addView(createRow(title, Color.GRAY, padding, null));
        }
        // With null items only the Cancel row is shown.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Final copy of the index for the anonymous listener; it counts items only, so it
                // indexes items whether or not a title row is present.
                final int position = i;
                layout.addView(createRow(items[i], color, padding, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                }));
            }
        }
        layout.addView(createRow(getString(R.string.ctrl_cancel), Color.GRAY, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width; the height wraps the rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView createRow(String text, int textColor, int padding, View.OnClickListener onClick) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextColor(textColor);
        // Size in sp, the unit TextView.setTextSize uses by default.
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setPadding(padding, padding, padding, padding);
        if (onClick != null) {
            row.setOnClickListener(onClick);
        }
        return row;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class Builder {
        /** Kind of sheet; ITEM, a list of items, is the only one. */
        public enum CHOICE {
            ITEM
        }

        private FragmentManager fragmentManager;
        private String title;
        private String tag;
        /**
         * Black unless setColor is called; the title and Cancel rows are always grey.
         */
        private int color = Color.BLACK;
        private String[] items;
        private ItemClickListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * Returns the builder as is; the argument changes nothing.
         */
        public Builder setChoice(CHOICE choice) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Text colour of the items. */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes and shows a new fragment, so calling it twice shows two sheets; the
         * returned fragment lets the caller dismiss it.
         */
        public AndroidActionSheetFragment show() {
            AndroidActionSheetFragment fragment = new AndroidActionSheetFragment();
            fragment.title = title;
            fragment.items = items;
            fragment.color = color;
            fragment.listener = listener;
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
