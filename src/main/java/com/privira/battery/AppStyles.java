package com.privira.battery;

/**
 * Attribute arrays that the custom views and preferences pass to obtainStyledAttributes. Each
 * array is in the index order its reader uses (and ascending by id, as attrs.xml declares them).
 */
public final class AppStyles {

    public static final class StyleableRes {
        public static final int[] ArcView = {R.attr.totalSweep, R.attr.startAngle};
        public static final int[] ArcDisplay = {};
        public static final int[] CircleProgressBar = {R.attr.bgColor, R.attr.innerCircleColor,
                R.attr.progressColor, R.attr.trackColor, R.attr.innerCircleOffset, R.attr.drawInnerCircle,
                R.attr.max, R.attr.progress, R.attr.trackWidth, R.attr.progressWidth,
                R.attr.circleStartAngle, R.attr.circleSweepAngle};
        public static final int[] GeneralTextDialogPreference = {R.attr.generalTitle, R.attr.generalContent};
        public static final int[] SettingsDialogPreference = {R.attr.dialogMode, R.attr.dialogTitle,
                R.attr.entryValues, R.attr.entries, R.attr.entrySummaries, R.attr.summaryArray};
    }
}
