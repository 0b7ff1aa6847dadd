package com.alreza.locate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alreza.locate.R;

/**
 * The chat input field. Copying an image message puts "EASEMOBIMG" and the image's path on the
 * clipboard; pasting that asks whether to send the image instead of inserting the text. A yes
 * comes back to the activity as request REQUEST_CODE_PASTE_IMAGE with RESULT_OK, and the activity
 * reads the clipboard again to send the image.
 */
public class PasteEditText extends EditText {
    public static final String IMAGE_PREFIX = "EASEMOBIMG";
    public static final int REQUEST_CODE_PASTE_IMAGE = 11;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && getContext() instanceof Activity) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            if (text != null && text.toString().startsWith(IMAGE_PREFIX)) {
                askSendImage((Activity) getContext());
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    private void askSendImage(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.tip_paste_send_image)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PendingIntent result = activity.createPendingResult(REQUEST_CODE_PASTE_IMAGE, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        try {
                            result.send(Activity.RESULT_OK);
                        } catch (PendingIntent.CanceledException ignore) {
                        }
                    }
                })
                .show();
    }
}
