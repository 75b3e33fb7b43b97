/*
 * Builds a dialog that edits one UsageSettings object before it is handed to a listener as a new
 * mode. onCreate fills one row per setting from the object's fields and gives each row's info area
 * a click handler that writes the next value straight into that same object, which is the only
 * state the rows share. OK copies the typed title in, calls the registered ModeAddListener, bumps
 * a counter kept in the "SaverModel" preferences and closes the dialog, while cancel only closes
 * it. setListener must be called before OK is pressed, or OK closes the dialog without saving
 * anything.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.util.BatteryUtils;

public class SaveModeAddDialog extends Dialog implements View.OnClickListener{

	/**
	 * The caller's object, edited in place by every row handler; cancel does not undo those edits,
	 * so the caller sees them even when nothing is saved.
	 */
	private UsageSettings saveMode = null;
	private Context context = null;
	/**
	 * Stays null until setListener runs; onClick checks it before saving.
	 */
	ModeAddListener listener = null;

	public SaveModeAddDialog(Context context, UsageSettings saveMode) {
		super(context, R.style.ProcessCleanDialog);
		// Makes the window background transparent so only the dialog layout's own drawing shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;		
		this.saveMode = saveMode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// OK has no break and falls through into the cancel case, so it always ends by dismissing
		// the dialog.
		case R.id.ok_button:
			if(listener != null){
				EditText editText = (EditText) findViewById(R.id.header_edit);
				// The title is read from the text field only here, so edits to it are lost unless
				// OK is pressed.
				this.saveMode.title = editText.getText().toString();
				listener.addMode(this.saveMode);
				// The counter in "SaverModel" defaults to 1 when absent, so the first save stores
				// 2; it rises after addMode has already run, and commit writes it synchronously.
				int num = context.getSharedPreferences("SaverModel", Context.MODE_PRIVATE).getInt("num", 1);
				num++;
				SharedPreferences.Editor editor = context.getSharedPreferences("SaverModel", Context.MODE_PRIVATE).edit();
				editor.putInt("num", num);
				editor.commit();
			}
		case R.id.cancel_button:
			dismiss();
			break;			
		default:
			break;

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_mode_add);

		//title
		EditText editText = (EditText) findViewById(R.id.header_edit);
		editText.setText(this.saveMode.title);
		
		//item brightness
		View v = findViewById(R.id.brightness_layout);
		
		// The brightness and timeout rows cycle through values on each tap, and the down arrow
		// marks them as such.
		v.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
		TextView infoTv = (TextView) v.findViewById(R.id.item_info);     	
		
		// The first label is this fixed string whatever saveMode.mode holds; it changes only after
		// the first tap.
		infoTv.setText(R.string.asac);   	
		
		// The handler's v is the tapped info_layout, not the outer row, so item_info must sit
		// inside info_layout for the lookup to find it.
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cycle brightness 0 -> 10 -> 20 -> 50 -> 100 -> 0
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				// Each tap moves mode one step around 0, 10, 20, 50, 100 and back to 0; for
				// example 20 becomes 50 and the label shows the percent_s string filled with 50.
				switch (saveMode.mode) {
				case 100:
					saveMode.mode = 0;
					infoTv.setText(R.string.asac);  
					break;
				case 50:
					saveMode.mode = 100;
                    infoTv.setText(context.getString(R.string.percent_s, saveMode.mode));
                    break;
				case 20:
					saveMode.mode = 50;
					infoTv.setText(context.getString(R.string.percent_s, saveMode.mode));
                    break;
				case 10:
					saveMode.mode = 20;
					infoTv.setText(context.getString(R.string.percent_s, saveMode.mode));
					break;
				case 0:
                    saveMode.mode = 10;
                    infoTv.setText(context.getString(R.string.percent_s, saveMode.mode));
                    break;
				// A mode outside the five listed values matches no case, so taps change neither
				// the value nor the label.
				default:
					break;
				}
			}
		});
		
		TextView brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.bribrighebrigsshtne);  //item name
		
		//item screen timeout
		v = findViewById(R.id.screen_timeout_layout);
		v.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
		infoTv = (TextView) v.findViewById(R.id.item_info);     	
		
		// The starting label always reads 30 plus the seconds suffix, whatever saveMode.level
		// holds.
		String timeoutLabel = 30 + context.getString(R.string.ssa);
		infoTv.setText(timeoutLabel);  
		
		
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String timeoutLabel;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				// level counts seconds and steps 15, 30, 60, 120, 300, 600, 1800 and back to 15;
				// values of a minute or more are shown in minutes, so 120 becomes 300 and the
				// label reads 5 with the minutes suffix. Any other level leaves everything
				// unchanged.
				switch (saveMode.level) {
				case 15:
				    saveMode.level = 30;
					timeoutLabel = 30 + context.getString(R.string.ssa);					
					infoTv.setText(timeoutLabel);
					break;
				case 30:
					saveMode.level = 60;					
					timeoutLabel = 1 + context.getString(R.string.msa);					
					infoTv.setText(timeoutLabel);
					break;
				case 60:
					saveMode.level = 120;
					timeoutLabel = 2 + context.getString(R.string.msa);					
					infoTv.setText(timeoutLabel);
					break;
				case 120:
					saveMode.level = 300;
					timeoutLabel = 5 + context.getString(R.string.msa);					
					infoTv.setText(timeoutLabel);
					break;
				case 300:
				    saveMode.level = 600;
					timeoutLabel = 10 + context.getString(R.string.msa);					
					infoTv.setText(timeoutLabel);
					break;
				case 600:
                    saveMode.level = 1800;
                    timeoutLabel = 30 + context.getString(R.string.msa);                    
                    infoTv.setText(timeoutLabel);
                    break;
				case 1800:
					saveMode.level = 15;
					timeoutLabel = 15 + context.getString(R.string.ssa);					
					infoTv.setText(timeoutLabel);
					break;
				default:
					break;
				}
			}
		});
		// The title view variable is reused for each row's item_name.
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.scbzqoeout);  //item name
		
		//item vibrator flag
		v = findViewById(R.id.vibrate_layout);
		infoTv = (TextView) v.findViewById(R.id.item_info);   
		// The row found through vibrate_layout shows and toggles autoStart; each toggle row draws
		// the selected or unselected icon at 24 through BatteryUtils.setSvg.
		if(saveMode.autoStart){
		    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
		} else {
		    BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
        }
		// The text is cleared so the row shows no words beside the icon.
		infoTv.setText("");
		// Each tap flips the flag first and then redraws the icon, so the icon always matches the
		// new value.
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMode.autoStart = !saveMode.autoStart;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				if(saveMode.autoStart){
				    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
				} else {
				    BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
		        }
			}
		});
		
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.vvibrvrbaate);  //item name
		
		//item wifi
		v = findViewById(R.id.wifi_layout);
		infoTv = (TextView) v.findViewById(R.id.item_info); 
		// The row found through wifi_layout is bound to notifyEnabled.
		if(saveMode.notifyEnabled){
		    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
        } else {
        	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
        }
		infoTv.setText("");
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMode.notifyEnabled = !saveMode.notifyEnabled;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				if(saveMode.notifyEnabled){
				    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
                } else {
                	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
                }
			}
		});
		
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.wifi);  //item name		
		
		
		//item mobile data
		
        if(Build.VERSION.SDK_INT > 19) {
            // Above SDK 19 the mobile data row is hidden and gets no handler, so wakeLock keeps
            // whatever value the caller set.
            v = findViewById(R.id.mobile_data_layout);		
            v.setVisibility(View.GONE);
        } else {
            v = findViewById(R.id.mobile_data_layout);
            infoTv = (TextView) v.findViewById(R.id.item_info); 
            // At SDK 19 and below, this row shows and toggles wakeLock.
            if(saveMode.wakeLock){
                BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
            } else {
                BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
            }
            infoTv.setText("");
            v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    saveMode.wakeLock = !saveMode.wakeLock;
                    TextView infoTv = (TextView) v.findViewById(R.id.item_info);
                    if(saveMode.wakeLock){
                        BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
                    } else {
                        BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
                    }
                }
            });
            
            brightnessTitle = (TextView) v.findViewById(R.id.item_name);
            brightnessTitle.setText(R.string.mobile_data);  //item name		
        }
		
		//item bluetooth
		v = findViewById(R.id.bluetooth_layout);
		infoTv = (TextView) v.findViewById(R.id.item_info); 
		// The row found through bluetooth_layout is bound to vibrateEnabled.
		if(saveMode.vibrateEnabled){
		    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
        } else {
        	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
        }
		infoTv.setText("");
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMode.vibrateEnabled = !saveMode.vibrateEnabled;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				if(saveMode.vibrateEnabled){
				    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
                } else {
                	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
                }
			}
		});
		
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.bluetooth);  //item name		
		
		//item auto sync
		v = findViewById(R.id.auto_sync_layout);
		infoTv = (TextView) v.findViewById(R.id.item_info); 
        // The row found through auto_sync_layout is bound to silent.
        if(saveMode.silent){
            BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
        }
		infoTv.setText("");
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMode.silent = !saveMode.silent;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
	            if(saveMode.silent){
	                BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
	            } else {
	                BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
	            }
			}
		});
		
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.auto_sync);  //item name		
		
		//item haptic
		v = findViewById(R.id.haptic_layout);
		infoTv = (TextView) v.findViewById(R.id.item_info); 
		// The row found through haptic_layout is bound to highlight.
		if(saveMode.highlight){
			BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
		} else {
			BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
		}
		infoTv.setText("");
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveMode.highlight = !saveMode.highlight;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				if(saveMode.highlight){
				    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
		        } else {
		        	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
		        }
			}
		});
		
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.haptic);  //item name		
		
		//item ring
		v = findViewById(R.id.ring_layout);
		infoTv = (TextView) v.findViewById(R.id.item_info); 
		// The row found through ring_layout is bound to enabledFlag.
		if(saveMode.enabledFlag){
		    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
        } else {
        	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
        }
		infoTv.setText("");
		v.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMode.enabledFlag = !saveMode.enabledFlag;
				TextView infoTv = (TextView) v.findViewById(R.id.item_info);
				if(saveMode.enabledFlag){
				    BatteryUtils.setSvg(infoTv, context, R.xml.selected1_icon, 24.0f);
                } else {
                	BatteryUtils.setSvg(infoTv, context, R.xml.unselected_icon, 24.0f);
                }
			}
		});
		
		brightnessTitle = (TextView) v.findViewById(R.id.item_name);
		brightnessTitle.setText(R.string.toggningyong);  //item name		
		


		// Both buttons go to this dialog's onClick, which tells them apart by view id.
		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);		
	}

	/**
	 * Calling this after OK has been pressed has no effect on that press; with no listener set, OK
	 * only closes the dialog.
	 */
	public void setListener(ModeAddListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the same UsageSettings instance the dialog edited, with its title already taken
	 * from the text field.
	 */
	public interface ModeAddListener{
		public void addMode(UsageSettings mode);
	}

}
