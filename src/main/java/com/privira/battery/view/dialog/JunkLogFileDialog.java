/*
 * Confirmation dialog for deleting an item's log files. It is built the same way as the
 * empty-folder dialog and reuses its layout. It lists the log paths with their total size and
 * count, and on OK reports the item and its indices through LogFileListener. All views are filled
 * in onCreate from the item's content, and setListener must be called for OK to do anything beyond
 * closing.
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

public class JunkLogFileDialog extends Dialog implements View.OnClickListener {

    /**
     * Not used by the dialog itself; passed back untouched in onCleanLogFile.
     */
    private int groupIndex = 0;
    private int itemIndex = 0;
    private JunkItemNode item;
    private Context context;
    LogFileListener listener;

    public JunkLogFileDialog(Context context, JunkItemNode item, int groupIndex, int itemIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Cancel and OK both end in dismiss. Other ids return early, so the dialog stays open.
        switch (view.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.ok_button:
                if (null != listener) {
                    // Called before dismiss, so the listener runs while the dialog is still
                    // showing.
                    listener.onCleanLogFile(item, groupIndex, itemIndex);
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the empty-folder layout, so the same view ids (size_text, path_text, contain_text
        // and name_text) are filled here with log-file data.
        setContentView(R.layout.dialog_junk_empty_folder);

        JunkContent content = item.getContent();

        TextView sizeText = (TextView) findViewById(R.id.size_text);
        long size = 0L;
        String paths = "";
        // Sums File.length() over logPaths, with missing files counting 0. Each path is
        // newline-terminated. An empty list shows size 0 and no paths.
        for (String path : content.logPaths) {
            size += new File(path).length();
            paths += (path + "\n");
        }
        sizeText.setText(Html.fromHtml(getContext().getString(R.string
                .size_tag, BatteryUtils.valueToDiskSize(size))));

        TextView pathText = (TextView) findViewById(R.id.path_text);
        pathText.setText(paths);

        TextView containText = (TextView) findViewById(R.id.contain_text);
        containText.setText(Html.fromHtml(getContext().getString(R.string
                .contains_tag, getContext().getString(R.string.empty_contains,
                "" + content.logPaths.size()))));

        TextView nameText = (TextView) findViewById(R.id.name_text);
        nameText.setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext()
                .getString(R.string.logFiles))));

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(content.title);

        TextView reportText = (TextView) findViewById(R.id.ok_button);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(LogFileListener listener) {
        this.listener = listener;
    }

    public interface LogFileListener {
        void onCleanLogFile(JunkItemNode item, int groupIndex, int childIndex);
    }

}
