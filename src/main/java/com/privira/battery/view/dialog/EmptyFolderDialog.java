/*
 * Shows the temp files of a junk item: their total size, one path per line, how many there are and
 * a fixed name label, with the item's title as header. OK passes the item and its position and
 * index back to the TempFileCleanListener and then closes. Cancel only closes.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.util.BatteryUtils;

import java.io.File;
import java.util.List;

public class EmptyFolderDialog extends Dialog implements View.OnClickListener {
    private JunkItemNode junkItem;
    TempFileCleanListener listener;
    private int position = 0;
    private int index = 0;
    private Context ownerContext;

    public EmptyFolderDialog(Context context, JunkItemNode junkItemNode, int position, int index) {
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
            // No break: after notifying the listener, control falls through to dismiss, so both
            // buttons close the dialog.
            case R.id.ok_button:
                if (listener != null) {
                    listener.onCleanTempFile(junkItem, position, index);
                }
            case R.id.cancel_button:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_junk_empty_folder);
        JunkContent content = this.junkItem.getContent();
        TextView sizeText = (TextView) findViewById(R.id.size_text);
        String path = "";
        long size = 0;
        List<String> tempFile = null;
        tempFile = content.tempPaths;
        // Adds up File.length for each path and joins the paths with newlines. A path that no
        // longer exists counts 0 bytes, so files of 0 and 4096 bytes give 4096 and two lines of
        // text.
        for(String temp : tempFile) {
            File file = new File(temp);
            size += file.length();
            path = path + temp + "\n";
        }
        // The formatted strings go through Html.fromHtml so any markup in the string resources is
        // rendered as styling.
        sizeText.setText(Html.fromHtml(getContext().getString(R.string.size_tag, BatteryUtils.valueToDiskSize(size))));

        TextView pathText = (TextView) findViewById(R.id.path_text);
        pathText.setText(path);

        TextView containsText = (TextView) findViewById(R.id.contain_text);
        // The count is the number of paths in the list, including any that no longer exist on
        // disk.
        containsText.setText(Html.fromHtml(getContext().getString(R.string.contains_tag, getContext().getString(R.string.empty_contains, tempFile.size() + ""))));

        TextView nameText = (TextView) findViewById(R.id.name_text);
        nameText.setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext().getString(R.string.tempFiles))));


        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(content.title);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(TempFileCleanListener listener) {
        this.listener = listener;
    }

    public static interface TempFileCleanListener {
        public void onCleanTempFile(JunkItemNode junkItem,int position, int index);
    }
}
