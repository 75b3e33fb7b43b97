/*
 * Confirmation dialog for removing an item's leftover files. It shows the title, a message with
 * the title embedded, the size and every path. On OK it reports the item and its indices through
 * ResidualListener before closing. All views are filled once in onCreate from the item's content.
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

public class JunkResidualDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed back unchanged to onCleanResidual so the caller can find the item.
     */
    private int groupIndex = 0;
    private int itemIndex = 0;
    private JunkItemNode item;
    private Context context;
    ResidualListener listener;

    public JunkResidualDialog(Context context, JunkItemNode item, int groupIndex, int itemIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Cancel and OK both close the dialog, while other ids return without closing. OK notifies
        // a listener only if one was set.
        switch (view.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.ok_button:
                if (null != listener) {
                    listener.onCleanResidual(item, groupIndex, itemIndex);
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
        setContentView(R.layout.dialog_junk_residual);

        JunkContent content = item.getContent();

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(content.title);

        TextView contentText = (TextView) findViewById(R.id.content_text);
        // The title is substituted into the message resource and the result is parsed as HTML, so
        // markup in that string renders.
        contentText.setText(Html.fromHtml(getContext().getString(R.string.residual_dialog_content
                , content.title)));

        TextView sizeText = (TextView) findViewById(R.id.size_text);
        // The content's size is converted to readable disk-size text by BatteryUtils before going
        // into the size label.
        sizeText.setText(getContext().getString(R.string.size_content, BatteryUtils.valueToDiskSize
                (content.size)));

        TextView path = (TextView) findViewById(R.id.path_text);
        StringBuffer pathBuffer  = new StringBuffer();
        // Reads the paths list and puts each path on its own line. An empty list leaves the path
        // text blank.
        for (String p : item.getContent().paths) {
            pathBuffer.append(p + "\n");
        }

        path.setText(pathBuffer);

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public void setListener(ResidualListener listener) {
        this.listener = listener;
    }

    public interface ResidualListener {
        void onCleanResidual(JunkItemNode item, int groupIndex, int childIndex);
    }
}
