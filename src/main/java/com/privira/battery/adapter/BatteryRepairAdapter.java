/*
 * Binds Range entries to icon cells in a RecyclerView, reading each entry's start field as a
 * state: 0 hides the icon, while 1, 2 and 3 show it on the inactive, low and health backgrounds.
 * The caller picks one position for an appear animation and one for a repair pulse through the
 * setters, then rebinds. When a pulse finishes, it sets that entry's state to 3. If the context is
 * a BatteryRepairActivity, it also reports the position through repairSignal. The adapter does not
 * rebind that row itself.
 */
package com.privira.battery.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privira.battery.R;
import com.privira.battery.activity.BatteryRepairActivity;
import com.privira.battery.model.Range;

import java.util.ArrayList;

public class BatteryRepairAdapter extends RecyclerView.Adapter<BatteryRepairAdapter.RepairViewHolder> {

    private Context context;
    private ArrayList<Range> batteries;
    private ArrayList<Integer> inactiveBatteries;
    private ArrayList<Integer> lowBatteries;
    /**
     * Position whose icon animates in when it leaves the hidden state; -1 matches no position.
     */
    private int scanAniPosition = -1;
    /**
     * Position whose inactive or low icon pulses when bound; -1 matches no position.
     */
    private int repairAniPosition = -1;

    public BatteryRepairAdapter(ArrayList<Range> batteries, Context context) {
        this.context = context;
        this.batteries = batteries;
    }

    /**
     * Hiding the icon first keeps it from showing before the animation begins; it turns visible as
     * the animation starts, and failures there are swallowed.
     */
    private void playAppearAnimation(final RepairViewHolder holder) {
        holder.icon.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.ani_battery_repair_appear);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                try {
                    holder.icon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.icon.startAnimation(animation);
    }

    private void playPulseAnimation(final RepairViewHolder holder) {
        // Alpha runs from 1 to 0 and back to 1 in each 400 ms cycle; four repeats make five
        // cycles, about 2000 ms.
        ValueAnimator pulse = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
        pulse.setRepeatCount(4);
        pulse.setDuration(400);
        pulse.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                try {
                    // Reads the holder's current position, which may differ from the bind position
                    // if items moved. When the holder is unbound this is -1, so the lookup throws
                    // and the catch drops the update.
                    int position = holder.getAdapterPosition();
                    ((Range) batteries.get(position)).start = 3;
                    if (context instanceof BatteryRepairActivity) {
                        ((BatteryRepairActivity) context).repairSignal(position);
                    }
                } catch (Exception e) {
                }
            }

            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }
        });
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator value) {
                try {
                    holder.icon.setAlpha(((Float) value.getAnimatedValue()).floatValue());
                } catch (Exception e) {
                }
            }
        });
        pulse.start();
    }

    public int getItemCount() {
        return this.batteries.size();
    }

    /**
     * Each state reveals or animates the icon only when it was hidden, so icons that are already
     * visible are not reanimated on rebind.
     */
    public void onBindViewHolder(RepairViewHolder holder, int position) {
        Range set = this.batteries.get(position);
        if (set.start == 3) {
            holder.icon.setBackground(this.context.getResources().getDrawable(R.drawable.drawable_battery_repair_health_bg));
            if (holder.icon.getVisibility() == View.GONE) {
                if (position == this.scanAniPosition) {
                    playAppearAnimation(holder);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                }
            }
        } else if (set.start == 2) {
            holder.icon.setBackground(this.context.getResources().getDrawable(R.drawable.drawable_battery_repair_low_bg));
            if (holder.icon.getVisibility() == View.GONE) {
                if (position == this.scanAniPosition) {
                    playAppearAnimation(holder);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                }
            }
            // Only the repair position pulses; each bind there while its state is still 1 or 2
            // starts a new pulse.
            if (position != this.repairAniPosition) {
                return;
            }
            playPulseAnimation(holder);
        } else if (set.start == 1) {
            holder.icon.setBackground(this.context.getResources().getDrawable(R.drawable.drawable_battery_repair_inactive_bg));
            if (holder.icon.getVisibility() == View.GONE) {
                if (position == this.scanAniPosition) {
                    playAppearAnimation(holder);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                }
            }
            if (position != this.repairAniPosition) {
                return;
            }
            playPulseAnimation(holder);
        } else if (set.start == 0) {
            // Hiding here is what lets a later bind with a nonzero state reveal or animate the
            // icon; states outside 0 to 3 change nothing on the holder.
            holder.icon.setVisibility(View.GONE);
        }
    }

    public RepairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item layout's root layout attributes are not
        // applied against the parent.
        return new RepairViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battery_repair, null , false));
    }

    public void setScanAniPosition(int scanAniPosition) {
        this.scanAniPosition = scanAniPosition;
    }

    public void setRepairAniPosition(int repairAniPosition) {
        this.repairAniPosition = repairAniPosition;
    }

    public void setInactiveBattery(ArrayList<Integer> inactiveBatteries) {
        this.inactiveBatteries = inactiveBatteries;
    }

    public void setLowBattery(ArrayList<Integer> lowBatteries) {
        this.lowBatteries = lowBatteries;
    }

    public static class RepairViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public RepairViewHolder(View item) {
            super(item);
            this.icon = (ImageView) item.findViewById(R.id.iv_content);
        }


    }
}
