/*
 * Asks the user to confirm quitting. Quit runs the QuitListener callback and then closes, while
 * cancel only closes. The views are bound and their listeners attached in onCreate, and
 * setCallBack may be called any time before the user taps.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;

/**
 * Battery Repair Quit Dialog
 */
public class QuitDialog extends Dialog implements View.OnClickListener {

    private QuitListener callBack;
    private TextView quitText;
    private TextView cancelText;

    public QuitDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery_repair__quit);

        quitText = (TextView) findViewById(R.id.tv_quit);
        cancelText = (TextView) findViewById(R.id.tv_cancel);

        cancelText.setOnClickListener(QuitDialog.this);
        quitText.setOnClickListener(QuitDialog.this);
    }

    @Override
    public void onClick(final View view) {
        // Only the two text views reach dismiss; any other id returns early.
        switch (view.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_quit:
                // With no callback set, quit simply closes the dialog, the same as cancel.
                if (null != callBack) {
                    callBack.quit();
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    public void setCallBack(QuitListener callBack) {
        this.callBack = callBack;
    }

    public interface QuitListener {
        void quit();
    }
}
