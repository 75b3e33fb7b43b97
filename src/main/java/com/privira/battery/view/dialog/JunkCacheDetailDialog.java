/*
 * Confirmation dialog for deleting one cache entry of a junk item. It shows the owning app's icon
 * and the entry's title, size and path. On OK it hands the item, the entry and its three indices
 * back through CacheDetailListener. The constructor captures everything the views need and
 * onCreate only reads it, while the caller attaches the listener with setListener after
 * construction.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.util.BatteryUtils;

/**
 * Junk Clean Dialog for each cache item
 */
public class JunkCacheDetailDialog extends Dialog implements View.OnClickListener {
    /**
     * The group, child and position indices are never read here. They are passed back unchanged so
     * the caller can locate the entry in its own list.
     */
    private int groupIndex = 0;
    private int childIndex = 0;
    private int position = 0;
    private JunkItemNode item;
    private CacheDetail detail;
    private Context context;
    CacheDetailListener listener;

    public JunkCacheDetailDialog(Context context, JunkItemNode item,
                                 CacheDetail detail,
                                 int groupIndex, int childIndex,
                                 int position) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.detail = detail;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.position = position;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Cancel and OK both fall through to the dismiss below. Any other view id returns early
        // and leaves the dialog open.
        switch (view.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.ok_button:
                // With no listener set, OK behaves like cancel and only closes the dialog.
                if (null != listener) {
                    listener.onCleanCacheDetail(item, detail, groupIndex, childIndex, position);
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
        setContentView(R.layout.dialog_junk_cache_detail);
        ImageView image = (ImageView) findViewById(R.id.junk_app_icon);
        // The icon's package depends on the item's kind: kind 1 uses the cache entry's package,
        // and any other kind uses the junk item's own package.
        Drawable icon = item.getContent().kind == 1 ? BatteryUtils.getPackageIcon(getContext(), detail.packageName)
                : BatteryUtils.getPackageIcon(getContext(), item.getContent().packageName);
        if (icon != null) {
            image.setImageDrawable(icon);
        } else {
            image.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        TextView header = (TextView) findViewById(R.id.header_text);

        header.setText(detail.title);

        TextView size = (TextView) findViewById(R.id.size_text);
        // The raw size is turned into readable disk-size text by BatteryUtils and then substituted
        // into the size label.
        size.setText(getContext().getString(R.string.size_content, BatteryUtils
                    .valueToDiskSize(detail.size)));

        TextView path = (TextView) findViewById(R.id.path_text);
        // Made visible explicitly, and the entry's key is what fills the path row.
        path.setVisibility(View.VISIBLE);
        path.setText(getContext().getString(R.string.apk_detail_path, detail.key));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setListener(CacheDetailListener listener) {
        this.listener = listener;
    }

    public interface CacheDetailListener {
         void onCleanCacheDetail(JunkItemNode item, CacheDetail detail,
                                        int groupIndex, int childIndex, int position);
    }

}
