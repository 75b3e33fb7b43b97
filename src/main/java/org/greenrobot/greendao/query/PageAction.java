/*
 * Plain enum of two page-action constants, with no data or behaviour.
 */
package org.greenrobot.greendao.query;

/**
 * Page action passed to PriorityAdLoader.release; SSSSS and MMMM may show an interstitial.
 */
public enum PageAction {
    SSSSS, MMMM
}
