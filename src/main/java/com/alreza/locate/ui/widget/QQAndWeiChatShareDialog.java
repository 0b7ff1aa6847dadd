/*
 * Wraps an AlertDialog list with QQ at position 0 and WeChat at position 1, handing the choice and
 * the bitmap to ShareUtils. The bitmap is read when an item is tapped, not when the dialog is
 * shown, so setShareBitmap may still be called while the dialog is open.
 */
package com.alreza.locate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.alreza.locate.R;
import com.alreza.locate.utils.ShareUtils;

/**
 * Shares a QR image to QQ or WeChat, chosen from a two-item list. Without a bitmap (not made
 * yet) a choice only shows the share-failed toast. The context must be an Activity.
 */
public class QQAndWeiChatShareDialog {
    /**
     * Cast to Activity for both share calls.
     */
    private Context context;
    private Bitmap shareBitmap;

    public QQAndWeiChatShareDialog(Context context) {
        this.context = context;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.ctrl_share)
                .setItems(new String[]{context.getString(R.string.ctrl_loc_news_qq), context.getString(R.string.ctrl_loc_news_wechat)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Checked first, so a missing bitmap gives the toast whichever
                                // item was tapped.
                                if (shareBitmap == null) {
                                    Toast.makeText(context, R.string.tip_share_failed, Toast.LENGTH_SHORT).show();
                                } else if (which == 0) {
                                    // which follows the item array above: 0 is the QQ entry, and
                                    // any other value goes to WeChat.
                                    ShareUtils.shareToQQ((Activity) context, false, shareBitmap, null);
                                } else {
                                    ShareUtils.shareToWeixin((Activity) context, shareBitmap);
                                }
                            }
                        })
                .setNegativeButton(R.string.ctrl_cancel, null)
                .show();
    }
}
