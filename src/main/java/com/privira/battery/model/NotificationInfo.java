/*
 * Holds one status-bar notification prepared for display: its icon bitmap, title, content text,
 * pending intent, package name, clearable and settings flags, and an optional Facebook native ad,
 * with the source StatusBarNotification kept alongside. Every member is a plain getter or setter
 * with no checks, so any field may be null until it is set.
 */
package com.privira.battery.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

  /**
   * Transient like pendingIntent and notification, so Java serialization drops it and a
   * deserialized copy holds null.
   */
  private transient Bitmap notificationIcon;
  private String notificationTitle;
  private String notificationContent;
  private transient PendingIntent pendingIntent;
  private String packageName;
  private boolean clearable;
  /**
   * Only setIsSettings changes this; the other booleans and all references start at Java defaults.
   */
  private boolean settings = false;

  private com.facebook.ads.NativeAd facebookAd;
  private transient StatusBarNotification notification;


  public com.facebook.ads.NativeAd getFacebookAd() {
    return facebookAd;
  }

  public StatusBarNotification getNotification() {
    return notification;
  }

  public String getNotificationContent() {
    return notificationContent;
  }

  public Bitmap getNotificationIcon() {
    return notificationIcon;
  }

  public String getNotificationTitle() {
    return notificationTitle;
  }

  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  public void setNotification(StatusBarNotification notification) {
    this.notification = notification;
  }

  public void setNotificationContent(String notificationContent) {
    this.notificationContent = notificationContent;
  }

  public void setNotificationIcon(Bitmap notificationIcon) {
    this.notificationIcon = notificationIcon;
  }

  public void setNotificationTitle(String notificationTitle) {
    this.notificationTitle = notificationTitle;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public boolean isClearable() {
    return clearable;
  }

  /**
   * Pairs with isClearable; there is no setClearable.
   */
  public void setIsClearable(boolean flag) {
    this.clearable = flag;
  }

  public void setPendingIntent(PendingIntent pendingIntent) {
    this.pendingIntent = pendingIntent;
  }

  public boolean isSettings() {
    return settings;
  }

  public void setIsSettings(boolean settings) {
    this.settings = settings;
  }
}
