/*
 * Shows a two-button dialog with a settings icon and a text, and reports which button was pressed
 * through the SystemSettingGuideListener given with setListener.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class SystemSettingGuideDialog extends Dialog implements View.OnClickListener{

    private SystemSettingGuideListener listener=null;
    private Context context=null;
    private ImageView iconView=null;
    public SystemSettingGuideDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.context=context;
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss first and then call the listener; with no listener, a tap only
        // dismisses the dialog.
        switch (v.getId())
        {
            case R.id.cancel_button:
                dismiss();
                if(listener!=null)
                {
                    listener.onSystemSettingCancel();
                }
                break;
            case R.id.ok_button:
                dismiss();
                if(listener!=null)
                {
                    listener.opensystemsting();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_guild);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.ok_button)).setOnClickListener(this);
        iconView=(ImageView)findViewById(R.id.package_icon);
        // The icon is drawn from an XML resource by BatteryUtils.setSvg rather than set directly
        // on the view.
        BatteryUtils.setSvg(iconView,context,R.xml.settings_icon, 40.0f);
    }


    public void setListener(SystemSettingGuideListener listener) {
        this.listener = listener;
    }

    public interface SystemSettingGuideListener
    {
        public void onSystemSettingCancel();
        public void opensystemsting();
    }
    /**
     * The string concatenation turns a null argument into the text "null". Any exception while
     * finding or setting the view is swallowed, so a failed call changes nothing and reports
     * nothing.
     */
    public void setContent(String content)
    {
        try {
            TextView contentText = (TextView) findViewById(R.id.content_text);
            contentText.setText("" + content);
        }catch (Exception e)
        {

        }
    }
}
