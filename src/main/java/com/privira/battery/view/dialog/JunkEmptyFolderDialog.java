/*
 * Confirmation dialog for removing an item's empty folders. It lists every folder path along with
 * their summed size and count, and on OK it reports the item and its two indices through
 * EmptyFolderListener before closing. onCreate builds all the text from the item's content, and
 * the listener set through setListener is the only outlet for the user's choice.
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

/**
 * Junk Clean Dialog for empty folder
 */
public class JunkEmptyFolderDialog extends Dialog implements View.OnClickListener {

    /**
     * Carried only to be passed back to the listener unchanged.
     */
    private int groupIndex = 0;
    private int itemIndex = 0;
    private JunkItemNode item;
    private Context context;
    EmptyFolderListener listener;

    public JunkEmptyFolderDialog(Context context, JunkItemNode item, int groupIndex, int itemIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Both buttons reach dismiss. Unrelated ids return without closing, and the listener is
        // called before the dialog goes away.
        switch (view.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.ok_button:
                if (null != listener) {
                    listener.onCleanEmptyFolder(item, groupIndex, itemIndex);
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
        setContentView(R.layout.dialog_junk_empty_folder);

        JunkContent content = item.getContent();

        TextView sizeText = (TextView) findViewById(R.id.size_text);
        long size = 0L;
        String paths = "";
        // Sums File.length() for each path, so a missing folder adds 0. Each path ends with a
        // newline, so two folders give two lines. An empty list leaves the size at 0 and the path
        // text empty.
        for (String path : content.folderPaths) {
            size += new File(path).length();
            paths += (path + "\n");
        }
        // The resource strings go through Html.fromHtml, so markup inside them is rendered rather
        // than shown literally.
        sizeText.setText(Html.fromHtml(getContext().getString(R.string
                .size_tag, BatteryUtils.valueToDiskSize(size))));

        TextView pathText = (TextView) findViewById(R.id.path_text);
        pathText.setText(paths);

        TextView containText = (TextView) findViewById(R.id.contain_text);
        containText.setText(Html.fromHtml(getContext().getString(R.string
                .contains_tag, getContext().getString(R.string.empty_contains,
                "" + content.folderPaths.size()))));

        TextView nameText = (TextView) findViewById(R.id.name_text);
        nameText.setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext()
                .getString(R.string.empty_folder))));

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(content.title);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(EmptyFolderListener listener) {
        this.listener = listener;
    }

    public interface EmptyFolderListener {
        void onCleanEmptyFolder(JunkItemNode item, int groupIndex, int childIndex);
    }

}
