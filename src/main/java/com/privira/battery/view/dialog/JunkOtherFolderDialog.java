/*
 * Confirmation dialog for cleaning an item's cache folders. It shows the title, the total size and
 * a folder count, plus a collapsible list of the folder paths that an arrow toggles. onCreate
 * fills the views and starts with the list hidden. onClick then either toggles the list and keeps
 * the dialog open, or closes it on OK or cancel, reporting OK through OtherFolderListener first.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.model.cache.JunkContent;

public class JunkOtherFolderDialog extends Dialog implements View.OnClickListener {
    private int groupIndex = 0;
    private int itemIndex = 0;
    private JunkItemNode item;
    private Context context;
    /**
     * Tracks whether the path list is showing. It must match path_layout's visibility, so onCreate
     * resets it to false at the same time it hides the layout.
     */
    private boolean expanded = false;
    /**
     * Set in onCreate and used by the toggle in onClick to swap the arrow image.
     */
    private ImageView expandIcon;
    OtherFolderListener listener;

    public JunkOtherFolderDialog(Context context, JunkItemNode item, int groupIndex, int
            itemIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.context = context;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onClick(View view) {
        // Only cancel and OK fall through to dismiss. The expand toggle and unknown ids return and
        // leave the dialog showing.
        switch (view.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.ok_button:
                if (null != listener) {
                    listener.onCleanOtherFolder(item, groupIndex, itemIndex);
                }
                break;
            // Only reachable when cachePaths is non-empty, because the listener is attached to
            // expand_label only in that case.
            case R.id.expand_label:
                // Flips both the arrow image and the list visibility, then inverts the flag, so
                // repeated taps alternate between hidden and shown.
                if (expanded) {
                    expandIcon.setImageResource(R.drawable.jiantou_xia);
                    findViewById(R.id.path_layout).setVisibility(View.GONE);
                } else {
                    expandIcon.setImageResource(R.drawable.jiantou_shang);
                    findViewById(R.id.path_layout).setVisibility(View.VISIBLE);
                }

                expanded = !expanded;
                return;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_other_cache);

        JunkContent content = item.getContent();

        // Reset each time the content is built, matching the GONE set on path_layout below.
        expanded = false;

        TextView nameText = (TextView) findViewById(R.id.junk_cache_name);
        nameText.setText(content.title);

        TextView totalSize = (TextView) findViewById(R.id.total_size_text);
        // The size is formatted with Android's Formatter, not BatteryUtils.
        totalSize.setText(getContext().getString(R.string.size_content, Formatter.formatFileSize
                (getContext(), content.size)));

        TextView operationText = (TextView) findViewById(R.id.operation_text);

        // Any exception while setting the operation image is swallowed, so the rest of the dialog
        // is still filled in.
        try {
            ImageView operationImage = (ImageView) findViewById(R.id.img_operation);
            operationImage.setImageResource(R.drawable.ic_total_icon);
        } catch (Exception e) {

        }

        // More than one path uses the plural string; otherwise the single-folder string is used.
        // For example, 3 paths give contains_folders with "3", while 0 or 1 path gives
        // contains_one_folder with "0" or "1".
        operationText.setText(content.cachePaths.size() > 1 ?
                getContext().getString(
                        R.string.contains_folders, String.valueOf(content.cachePaths.size()))
                : getContext().getString(R.string.contains_one_folder,
                String.valueOf(content.cachePaths.size())));

        StringBuilder contentText = new StringBuilder();
        // Each folder path is followed by a newline, so the text shows one folder per line.
        for (String folder : content.cachePaths) {
            contentText.append(folder + "\n");
        }

        TextView pathText = (TextView) findViewById(R.id.path_text);
        pathText.setText(contentText);

        View pathLayout = findViewById(R.id.path_layout);
        // The list starts collapsed, and the user opens it through expand_label.
        pathLayout.setVisibility(View.GONE);

        // Assigned before the click listener is attached, so the toggle never sees a null icon.
        // With no paths the arrow is hidden and expand_label gets no listener.
        expandIcon = (ImageView) findViewById(R.id.expand_text);
        if (content.cachePaths.size() > 0) {
            expandIcon.setImageResource(R.drawable.jiantou_xia);
            findViewById(R.id.expand_label).setOnClickListener(this);
        } else {
            expandIcon.setVisibility(View.GONE);
        }

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(OtherFolderListener listener) {
        this.listener = listener;
    }

    public interface OtherFolderListener {
        void onCleanOtherFolder(JunkItemNode item, int groupIndex, int childIndex);
    }

}
