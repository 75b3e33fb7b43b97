/*
 * A dialog that shows a title, a body text and one confirm button. The texts and an optional
 * listener are stored at construction and bound in onCreate; pressing the button runs the listener
 * first and then dismisses the dialog.
 */
package com.privira.battery.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;

public class GeneralTextDialog extends Dialog {
    private Context context;
    private String title;
    private String content;
    private TextView okButton;
    private TextView contentView;
    private TextView titleView;

    private OnConfirmListener callback;

    /**
     * Called when the confirm button is pressed, before the dialog closes.
     */
    public interface OnConfirmListener {
        void onclick();
    }

    public GeneralTextDialog(Context context, String title, String content, OnConfirmListener callback) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general_text_layout);
        okButton = (TextView) findViewById(R.id.ok_tv);
        contentView = (TextView) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.dialog_title);
        // The views exist only after setContentView, so the stored texts are applied here rather
        // than in the constructor.
        contentView.setText(content);
        titleView.setText(title);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none, the button just closes the dialog.
                if (callback != null) {
                    callback.onclick();
                }
                dismiss();
            }
        });
    }


}
