/*
 * Plain enum of two ad style constants, with no data or behaviour.
 */
package org.greenrobot.greendao.async;

/**
 * Ad style of a PriorityAdLoader; DSGD and SDSF get the dark close-button text.
 */
public enum AdStyle {
    DSGD, SDSF
}
