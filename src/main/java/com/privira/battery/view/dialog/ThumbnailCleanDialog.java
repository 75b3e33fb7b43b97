/*
 * Shows the size and path of a junk item's thumbnail content before cleaning it. OK passes the
 * item with its position and index to the ThumbnailCleanListener and then closes. Cancel only
 * closes. The listener is optional and is set after construction through setListener.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.util.BatteryUtils;

public class ThumbnailCleanDialog extends Dialog implements
        View.OnClickListener {
    private JunkItemNode junkItem;
    ThumbnailCleanListener listener;
    private int position = 0;
    private int index = 0;
    private Context ownerContext;

    public ThumbnailCleanDialog(Context context, JunkItemNode junkItemNode, int position, int index) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItemNode;
        this.position = position;
        this.index = index;
        ownerContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break: once the listener has been told, control falls through to the cancel case,
            // so the dialog is dismissed on both buttons.
            case R.id.ok_button:
                if (listener != null) {
                    listener.onCleanThumbnail(junkItem, position, index);
                }
            case R.id.cancel_button:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_junk_thumbnails);
        JunkContent content = this.junkItem.getContent();
        TextView sizeText = (TextView) findViewById(R.id.size_text);
        // The size is formatted by BatteryUtils.valueToDiskSize and put into the size_content
        // string. The path goes into apk_detail_path as stored in the content.
        sizeText.setText(getContext().getString(R.string.size_content, BatteryUtils.valueToDiskSize(content.size)));
        TextView path = (TextView) findViewById(R.id.path_text);
        path.setText(getContext().getString(R.string.apk_detail_path, content.path));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(ThumbnailCleanListener listener) {
        this.listener = listener;
    }

    public static interface ThumbnailCleanListener {
        public void onCleanThumbnail(JunkItemNode junkItem,int position, int index);
    }
}
