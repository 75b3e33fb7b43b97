package org.greenrobot.greendao.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.greendao.clean.BatteryMonitor;
import org.greenrobot.greendao.clean.ResourceStrings;
import org.greenrobot.greendao.database.SchedulerFacade;
import org.greenrobot.greendao.query.PageAction;

import java.text.DecimalFormat;

public class TemperatureCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView durationText;
    private TextView levelText;
    private TextView temperatureText;
    private Context appContext;
    private DecimalFormat dfs = new DecimalFormat("00");
    private BatteryMonitor sensorReader;

    public TemperatureCardActivity(Context context) {
        super(context);
        this.appContext = context;
        configKey = org.greenrobot.greendao.async.AsyncConstants.DSGD;
    }

    private void initViews() {
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.dshvxcvsdfcaxczc)).setText(ResourceStrings.getInstance().getString("vbvsdf"));
        this.durationText = (TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.sgfeywudjascfasdf);
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.sgfshvnxcvsodfad)).setText(ResourceStrings.getInstance().getString("cs_c"));
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.sdfhhczxcfasoda)).setText(ResourceStrings.getInstance().getString("cs_ct"));
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.sdjksdhvnbxcvsfa)).setText(ResourceStrings.getInstance().getString("cs_cp"));
        this.levelText = (TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.sdfjgsdhnxzcvgaa);
        org.greenrobot.greendao.async.PowerEstimator.loadImage(this.appContext, ResourceStrings.getInstance().getString("yyyasd"), (ImageView) findViewById(org.greenrobot.greendao.AppResources.IdResources.sdgfdbsdfsdvcxv));
        findViewById(org.greenrobot.greendao.AppResources.IdResources.safdgfdsfsadfdhgbds).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.sxcdcasfs));
    }

    private void scheduleCloseButton() {
        int delay1 = org.greenrobot.greendao.async.AppConfigManager.getInstance().getServerConfig(this.configKey).delayMillis;
        int rndr = org.greenrobot.greendao.async.AppConfigManager.getInstance().getServerConfig(this.configKey).chancePercent;
        // With the configured chance, hide the close button and show it again after the delay
        if (Math.random() * 100.0d < ((double) rndr)) {
            findViewById(org.greenrobot.greendao.AppResources.IdResources.layout_close).setVisibility(8);
            SchedulerFacade.postDelayed(delay1, new Runnable() {
                @Override
                public void run() {
                    TemperatureCardActivity.this.findViewById(org.greenrobot.greendao.AppResources.IdResources.layout_close).setVisibility(0);
                }
            });
        }
    }

    private void initDisplay() {
        findViewById(org.greenrobot.greendao.AppResources.IdResources.asdasdsad).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.ghafdhvcgfashdcasd));
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.dsfgvjbxzcdcas)).setText(ResourceStrings.getInstance().getString("cs_bt"));
        ((TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.vhfsjkdvnxcvgsf)).setText(ResourceStrings.getInstance().getString("sdf1"));
        findViewById(org.greenrobot.greendao.AppResources.IdResources.asfsdcvsdf).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.sdfvxcvfbgvsdfdascsd));
        findViewById(org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf).setBackground(getResources().getDrawable(org.greenrobot.greendao.AppResources.DrawableIds.sdfgsdfasdcz));
        this.temperatureText = (TextView) findViewById(org.greenrobot.greendao.AppResources.IdResources.fgsaudyifhxcvisadfa);
        refreshReadings();
    }

    private void bindClickListeners() {
        setOnClickListenerById(org.greenrobot.greendao.AppResources.IdResources.layout_close, this);
        setOnClickListenerById(org.greenrobot.greendao.AppResources.IdResources.sadfjkdcasdafa, this);
        setOnClickListenerById(org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf, this);
        setOnClickListenerById(org.greenrobot.greendao.AppResources.IdResources.sdjkhjncvxzgosadf, this);
    }

    @SuppressLint({"SetTextI18n"})
    private void refreshReadings() {
        long delta = this.sensorReader.getPluggedDuration();
        this.durationText.setText(this.dfs.format((long) ((int) (delta / 3600000))) + ":" + this.dfs.format((long) ((int) ((delta % 3600000) / 60000))) + ":" + this.dfs.format((long) ((int) ((delta % 60000) / 1000))));
        this.levelText.setText(this.sensorReader.getLevelDelta() + "%");
        DecimalFormat pattern = new DecimalFormat("#.##");
        // Celsius to Fahrenheit
        if (this.sensorReader.getTemperature() != 0.0f) {
            this.temperatureText.setText(pattern.format((((double) this.sensorReader.getTemperature()) * 1.8d) + 32.0d) + " ℉");
        } else {
            this.temperatureText.setText((((double) this.sensorReader.getTemperature()) * 1.8d) + 32.0d + " ℉");
        }
    }

    @Override
    protected void onCreateContent() {
        setContentView(org.greenrobot.greendao.AppResources.LayoutIds.fahscvxzbcasd);
        this.sensorReader = BatteryMonitor.getInstance(this.appContext);
        SharedPrefsHelper.putLong2(this.appContext, "TIM_ATSCS", Long.valueOf(System.currentTimeMillis()));
        SharedPrefsHelper.putLong2(this.appContext, "TIM_LTSSUHP", Long.valueOf(System.currentTimeMillis()));
        int num = SharedPrefsHelper.getInt2(this.appContext, "CSP_NUMBER", 0);
        SharedPrefsHelper.putInt2(this.appContext, "CSP_NUMBER", num + 1);
        scheduleCloseButton();
        initViews();
        initDisplay();
        bindClickListeners();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == org.greenrobot.greendao.AppResources.IdResources.layout_close) {
            navigate(PageAction.SSSSS);
        } else if (viewId == org.greenrobot.greendao.AppResources.IdResources.sadfjkdcasdafa) {
            findViewOfType(LinearLayout.class, org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf).setVisibility(0);
        } else if (viewId != org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf) {
            if (viewId == org.greenrobot.greendao.AppResources.IdResources.sdjkhjncvxzgosadf && findViewById(org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf).getVisibility() == 0) {
                findViewById(org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf).setVisibility(8);
            }
        } else {
            if (SharedPrefsHelper.getBoolean2(this.appContext, "CS_S", true)) {
                SharedPrefsHelper.putBoolean2(this.appContext, "CS_S", false);
                findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.vhfsjkdvnxcvgsf).setText(ResourceStrings.getInstance().getString("ma_en"));
                org.greenrobot.greendao.async.AppConfigManager.getInstance().sfsdgdfgdf(this.configKey, false);
                SharedPrefsHelper.putLong2(this.appContext, "LCSSCENE_TIME", Long.valueOf(System.currentTimeMillis()));
            } else {
                findViewOfType(TextView.class, org.greenrobot.greendao.AppResources.IdResources.vhfsjkdvnxcvgsf).setText(ResourceStrings.getInstance().getString("sdf1"));
                org.greenrobot.greendao.async.AppConfigManager.getInstance().sfsdgdfgdf(this.configKey, true);
                SharedPrefsHelper.putBoolean2(this.appContext, "CS_S", true);
            }
            findViewById(org.greenrobot.greendao.AppResources.IdResources.fasyhzxvcasdasgf).setVisibility(8);
        }
    }
}
