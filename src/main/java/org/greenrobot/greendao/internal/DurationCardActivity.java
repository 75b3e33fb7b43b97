package org.greenrobot.greendao.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.greendao.async.ParcelState;
import org.greenrobot.greendao.clean.DeviceStateMonitor;
import org.greenrobot.greendao.clean.ResourceStrings;
import org.greenrobot.greendao.database.SchedulerFacade;
import org.greenrobot.greendao.query.PageAction;

public class DurationCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView firstStateText;
    private TextView secondStateText;
    private View animatedView;
    private TextView thirdStateText;
    private RelativeLayout menuButtonLayout;
    private Context appContext;

    public DurationCardActivity(Context context) {
        super(context);
        this.appContext = context;
        configKey = org.greenrobot.greendao.async.AsyncConstants.FRDG;
    }

    private void initViews() {
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.tv_m_br_title)).setText(ResourceStrings.getInstance().getString("ma_br_t"));
        this.secondStateText = findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.jfshdvbnzxfvgsdkf);
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.stysdhsvdsfsvxbs)).setText(ResourceStrings.getInstance().getString("adgdsgbg"));
        int delay1 = org.greenrobot.greendao.async.AppConfigManager.getInstance().getServerConfig(this.configKey).delayMillis;
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.vhfsjkdvnxcvgsf)).setText(ResourceStrings.getInstance().getString("sdf1"));
        this.menuButtonLayout = findViewOfType(RelativeLayout.class, org.greenrobot.greendao.AppResources.IdResources.sdfghxzcnvgasdsddsvdsf);
        this.firstStateText = findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.sdfyushcvxvgasdacx);
        this.thirdStateText = findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.hsahfdxcvsdifuacsd);

        findViewById(org.greenrobot.greendao.AppResources.IdResources.gfsiudhfcvhsdgfjasgcvdsaf).setOnClickListener(this);

        org.greenrobot.greendao.async.PowerEstimator.loadImage(this.appContext, ResourceStrings.getInstance().getString("ghjklkjh"), findViewOfType(ImageView.class, org.greenrobot.greendao.AppResources.IdResources.iv_bbbb_1));

        findViewById(org.greenrobot.greendao.AppResources.IdResources.rrr_1).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.fgasdfasghdvghcvxzc));

        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.hfsahcbcxvuisdfnfcasdfcxzasda)).setText(ResourceStrings.getInstance().getString("sbbg"));

        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.gtdsfghcbvfdgsdf)).setText(ResourceStrings.getInstance().getString("uiobbg"));
        findViewById(org.greenrobot.greendao.AppResources.IdResources.rrr_22).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.sdgvfsdhfascvsgf));
        findViewById(org.greenrobot.greendao.AppResources.IdResources.sdgfhczxcuiasdhfasdcz).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.sdfgsdfasdcz));
        int num2 = org.greenrobot.greendao.async.AppConfigManager.getInstance().getServerConfig(this.configKey).chancePercent;
        // With the configured chance, hide the close button and show it again after the delay
        if (Math.random() * 100.0d < ((double) num2)) {
            findViewById(org.greenrobot.greendao.AppResources.IdResources.gfsiudhfcvhsdgfjasgcvdsaf).setVisibility(8);
            SchedulerFacade.postDelayed(delay1, new Runnable() {
                @Override
                public void run() {
                    DurationCardActivity.this.findViewById(org.greenrobot.greendao.AppResources.IdResources.gfsiudhfcvhsdgfjasgcvdsaf).setVisibility(0);
                }
            });
        }
    }

    private void loadImagesAndAnimate() {
        org.greenrobot.greendao.async.PowerEstimator.loadImage(this.appContext, ResourceStrings.getInstance().getString("kllllkk"), findViewOfType(ImageView.class, org.greenrobot.greendao.AppResources.IdResources.iv_bbbb_2));
        org.greenrobot.greendao.async.PowerEstimator.loadImage(this.appContext, ResourceStrings.getInstance().getString("hjkjhhj"), findViewOfType(ImageView.class, org.greenrobot.greendao.AppResources.IdResources.iv_bbbb_3));
        this.animatedView = findViewById(org.greenrobot.greendao.AppResources.IdResources.sdfjhczxcgasdfas);
        Animation animation = AnimationUtils.loadAnimation(getContext(), org.greenrobot.greendao.AppResources.AnimationResources.safsdfasda);
        findViewById(org.greenrobot.greendao.AppResources.IdResources.fsdafxfvdsf).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.dsfzxcsdfa));
        this.animatedView.startAnimation(animation);
    }

    private void setupClickListeners() {
        this.menuButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DurationCardActivity.this.findViewOfType(LinearLayout.class, org.greenrobot.greendao.AppResources.IdResources.sdgfhczxcuiasdhfasdcz).setVisibility(0);
            }
        });
        findViewById(org.greenrobot.greendao.AppResources.IdResources.sdgfhczxcuiasdhfasdcz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefsHelper.getBoolean2(DurationCardActivity.this.appContext, "CR_S", true)) {
                    SharedPrefsHelper.putBoolean2(DurationCardActivity.this.appContext, "CR_S", false);
                    DurationCardActivity.this.findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.vhfsjkdvnxcvgsf).setText(ResourceStrings.getInstance().getString("ma_en"));
                    org.greenrobot.greendao.async.AppConfigManager.getInstance().sfsdgdfgdf(DurationCardActivity.this.configKey, false);
                    SharedPrefsHelper.putLong2(DurationCardActivity.this.appContext, "LCRS_TIME", Long.valueOf(System.currentTimeMillis()));
                } else {
                    DurationCardActivity.this.findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.vhfsjkdvnxcvgsf).setText(ResourceStrings.getInstance().getString("sdf1"));
                    org.greenrobot.greendao.async.AppConfigManager.getInstance().sfsdgdfgdf(DurationCardActivity.this.configKey, true);
                    SharedPrefsHelper.putBoolean2(DurationCardActivity.this.appContext, "CR_S", true);
                }
                DurationCardActivity.this.findViewById(org.greenrobot.greendao.AppResources.IdResources.sdgfhczxcuiasdhfasdcz).setVisibility(8);
            }
        });
        findViewById(org.greenrobot.greendao.AppResources.IdResources.sdfjhczxcgasdfas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DurationCardActivity.this.findViewById(org.greenrobot.greendao.AppResources.IdResources.sdgfhczxcuiasdhfasdcz).getVisibility() == 0) {
                    DurationCardActivity.this.findViewById(org.greenrobot.greendao.AppResources.IdResources.sdgfhczxcuiasdhfasdcz).setVisibility(8);
                }
            }
        });
    }

    @Override
    protected void onCreateContent() {
        setContentView(org.greenrobot.greendao.AppResources.LayoutIds.fasgfascvxzghc);
        int num = SharedPrefsHelper.getInt2(this.appContext, "BRP_NUMBER", 0);
        SharedPrefsHelper.putInt2(this.appContext, "BRP_NUMBER", num + 1);
        initViews();
        loadImagesAndAnimate();
        SchedulerFacade.post(new Runnable() {
            @Override
            @SuppressLint({"SetTextI18n"})
            public void run() {
                DeviceStateMonitor batMonitor = new DeviceStateMonitor();
                ParcelState batteryPlugState = batMonitor.getFirstState();
                ParcelState batteryHealthState = batMonitor.getThirdState();
                ParcelState batteryLevelState = batMonitor.getSecondState();
                if (batteryPlugState != null) {
                    DurationCardActivity.this.firstStateText.setText(batteryPlugState.count + "h " + batteryPlugState.level + "m");
                } else {
                    DurationCardActivity.this.firstStateText.setText(" - ");
                }
                if (batteryLevelState != null) {
                    DurationCardActivity.this.secondStateText.setText(batteryLevelState.count + "h " + batteryLevelState.level + "m");
                } else {
                    DurationCardActivity.this.secondStateText.setText(" - ");
                }
                if (batteryHealthState != null) {
                    DurationCardActivity.this.thirdStateText.setText(batteryHealthState.count + "h " + batteryHealthState.level + "m");
                } else {
                    DurationCardActivity.this.thirdStateText.setText(" - ");
                }
                DurationCardActivity.this.setupClickListeners();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == org.greenrobot.greendao.AppResources.IdResources.gfsiudhfcvhsdgfjasgcvdsaf) {
            navigate(PageAction.SSSSS);
        }
    }
}
