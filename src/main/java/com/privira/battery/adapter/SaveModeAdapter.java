/*
 * Renders UsageSettings power-saving modes as cards. Each card's name, description, picture and
 * right-hand icon are chosen from the mode's priority and its hidden, locked and ignored flags.
 * For priority 0, the row position also counts: positions 0, 1 and 2 get the built-in prolong,
 * general and sleep texts. Hidden modes show an edit icon and a clickable area that opens an
 * EditModeCallbacks dialog wired to the listener from setSaveModeEditListener. Other modes show a
 * colored picture background and a radio icon that is checked when the mode is locked.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.dialog.EditModeCallbacks;

import java.util.List;

public class SaveModeAdapter extends BaseAdapter
{
   private SaveModeDeleteListener deleteListener = null;
   private FragmentDeleteListener fragmentDeleteListener = null;
   /**
    * Read when a row is clicked, not when it is bound, so a listener set after binding still
    * reaches every dialog. It stays null until setSaveModeEditListener is called.
    */
   private EditModeCallbacks.EditModeListener editListener = null;
   private List<UsageSettings> modes = null;
   private Context context = null;
   private IBatteryService modeListener = null;
   
   public SaveModeAdapter(Context context,List<UsageSettings> modes,IBatteryService service) {
      this.modes = modes;  
      this.context = context;
      this.modeListener = service;
   }
   
   

   @Override
   public int getCount() 
   {
      // A null list yields zero rows, so getView is never asked for a position.
      if(modes != null)
         return modes.size();
      else
         return 0;
   }

   @Override
   public UsageSettings getItem(int position) 
   {
      if(modes != null)
         return modes.get(position);
      else
         return null;
   }

   @Override
   public long getItemId(int position) 
   {
      return 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // g is non-null here, because getItem returns null only when modes is null, and getCount is
      // then 0.
      UsageSettings g = getItem(position);
      if(convertView == null){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.save_mode_item,null);
      }
   
      LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.saver_mode_linear_card_bg);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
      // Only the last card gets an 8dp bottom margin. For example, with four modes, position 3
      // gets 8dp and positions 0–2 get 0. The margin is set on every bind, so a recycled view does
      // not carry a margin to the wrong row.
      layoutParams.bottomMargin = (position == modes.size() - 1 ) ? BatteryUtils.dpToPx(context, 8):BatteryUtils.dpToPx(context, 0);
      linearLayout.setLayoutParams(layoutParams);
       
      TextView selectedIcon = (TextView) convertView.findViewById(R.id.selected_icon);
      TextView modeName = (TextView) convertView.findViewById(R.id.mode_name);
      TextView modeDesc = (TextView) convertView.findViewById(R.id.mode_desc);
      ImageView modeImg = (ImageView) convertView.findViewById(R.id.mode_img);
      // This default description survives only for hidden modes with priority 0 at position 3 or
      // beyond, because every other hidden case overwrites it.
      int desc = R.string.custobyokyhe_desc;
      
      Drawable bg = null;
      View modeImgBg = (View)convertView.findViewById(R.id.layout_mode_bg);
      
      RelativeLayout editModeLayout = (RelativeLayout)convertView.findViewById(R.id.edit_mode_relat);

      if(g.hidden)
      {
         // Clears any colored circle left on a recycled view by a non-hidden row.
         modeImgBg.setBackground(null);
         BatteryUtils.setSvg(selectedIcon,context,R.xml.edit_icon,24);
         linearLayout.setBackgroundResource(R.drawable.bottom_button_bg);
         editModeLayout.setClickable(true);
         // The mode is stored on the view so the click handler reads the row's current mode from
         // v.
         editModeLayout.setTag(g);
         editModeLayout.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
               {
                 UsageSettings u = (UsageSettings)v.getTag();
                 // Each click builds a new dialog for the tapped mode and hands it the current
                 // editListener.
                 EditModeCallbacks editModeCallbacks = new EditModeCallbacks(context, u);
                 editModeCallbacks.setListener(editListener);
                 editModeCallbacks.show();
               }
               
            });
         // The ignored flag picks the selected or unselected edit picture.
         modeImg.setImageResource(g.ignored?R.drawable.save_mode_edit_selected:R.drawable.save_mode_edit_unselected);
         if(g.priority == 1)
         {
            modeName.setText(R.string.default_mode);
            desc = R.string.deounkkdcbode_desc;
         }
         else if(g.priority == 0)
         {
            // For priority 0, the name comes from the row position, not the mode data. Built-in
            // modes therefore need to sit at positions 0–2 to get their built-in names.
            switch(position)
            {
            case 0:
               modeName.setText(R.string.prolong);
               // Devices at API level 19 or lower get the "_2" variant of each description.
               desc = (Build.VERSION.SDK_INT <= 19)?R.string.prolctuhbc_2:R.string.proasohojxczesc;
               break;
            case 1:
               modeName.setText(R.string.general);
               desc = (Build.VERSION.SDK_INT <= 19)?R.string.genbiojqnkc_2:R.string.gecfgyujnesc;
               break;
            case 2:
               modeName.setText(R.string.sleep);
               desc = (Build.VERSION.SDK_INT <= 19)?R.string.slertgvhuhaqsc_2:R.string.slqwszxsc;
               break;
            default :
               modeName.setText(g.title);
               break;
            }
         }
         else 
         {
            desc = R.string.custobyokyhe_desc;
            modeName.setText(g.title);
         }
         modeDesc.setText(desc);
      }
      else
      {
         // Turns off clicks on a recycled view that may still hold the edit listener from a hidden
         // row.
         editModeLayout.setClickable(false);
         linearLayout.setBackgroundResource(R.drawable.card_background_bg);
         // Follows the same priority and position rules as the hidden branch, and also sets a
         // picture and a background color for each built-in mode.
         if(g.priority == 1)
         {
            modeName.setText(R.string.default_mode);
            modeDesc.setText(R.string.deounkkdcbode_desc);
            modeImg.setImageResource(R.drawable.mode_default);
            bg = context.getResources().getDrawable(R.drawable.save_mode_item_img_pink_bg);
         }
         else if (g.priority == 0)
         {
            switch(position)
            {
            case 0:
               modeName.setText(R.string.prolong);
               modeDesc.setText((Build.VERSION.SDK_INT <= 19)?R.string.prolctuhbc_2:R.string.proasohojxczesc);
               modeImg.setImageResource(R.drawable.mode_prolong);
               bg = context.getResources().getDrawable(R.drawable.save_mode_item_img_yellow_bg);
               break;
            case 1:
               modeName.setText(R.string.general);
               modeDesc.setText((Build.VERSION.SDK_INT <= 19)?R.string.genbiojqnkc_2:R.string.gecfgyujnesc);
               modeImg.setImageResource(R.drawable.mode_general);
               bg = context.getResources().getDrawable(R.drawable.save_mode_item_img_purple_bg);
               break;
            case 2:
               modeName.setText(R.string.sleep);
               modeDesc.setText((Build.VERSION.SDK_INT <= 19)?R.string.slertgvhuhaqsc_2:R.string.slqwszxsc);
               modeImg.setImageResource(R.drawable.mode_sleep);
               bg = context.getResources().getDrawable(R.drawable.save_mode_item_img_green_bg);
               break;
            default :
               modeName.setText(g.title);
               modeDesc.setText(R.string.custobyokyhe_desc);
               modeImg.setImageResource(R.drawable.mode_customize);
               bg = context.getResources().getDrawable(R.drawable.save_mode_item_img_blue_bg);
               break;
            }
         }
         else
         {
            modeName.setText(g.title);
            modeDesc.setText(R.string.custobyokyhe_desc);
            modeImg.setImageResource(R.drawable.mode_customize);
            bg = context.getResources().getDrawable(R.drawable.save_mode_item_img_blue_bg);
         }
         // bg is assigned in every branch above, so the picture background is always replaced on
         // rebind.
         modeImgBg.setBackground(bg);
         // A locked mode shows the checked radio icon, and any other mode shows the unchecked one.
         if(g.locked)
         {
            BatteryUtils.setSvg(selectedIcon,context,R.xml.radio_check_icon,24);
         }
         else
         {
            BatteryUtils.setSvg(selectedIcon,context,R.xml.radio_uncheck_icon,24);
         }
      }

      return convertView;
   }
   
   public void setSaveModeDeleteListener(SaveModeDeleteListener listener)
   {
      deleteListener = listener;
   }
   
   public void setSaveModeEditListener(EditModeCallbacks.EditModeListener listener)
   {
      editListener = listener;
   }
   
   public interface SaveModeDeleteListener
   {

   }
   
   public interface FragmentDeleteListener
   {
      /**
       * Receives the mode list.
       */
      public void fragmentDeleteMode(List<UsageSettings> modes);
   }
}
