/*
 * Estimates the device's current power draw and converts it into a remaining-time figure. The
 * per-component values come from a map and a PowerProfile, and ProfileConfig's mode fields pick,
 * per component, whether live device state, a fixed value or zero is used. getTotalWalt sums the
 * components, and getAvaiableTimeInHH divides a given energy by that sum. Each constructor call
 * overwrites the static capacity and unknownLabel.
 */
package com.privira.battery.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.android.internal.os.PowerProfile;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.DeviceStateUtils;

import java.util.HashMap;

public class PowerCalculator {

  public Context context;
  public HashMap<String, Double> powerMap;
  private PowerProfile powerProfile;
  public ProfileConfig config;
  public static double capacity;
  public static String unknownLabel;

  public PowerCalculator(Context context, HashMap<String, Double> powerMap,
      PowerProfile powerProfile, ProfileConfig config) {

    this.context = context;
    this.config = config;
    this.powerMap = powerMap;
    this.powerProfile = powerProfile;
    // Negates the map's battery.capacity; if the key is missing, unboxing the null Double throws
    // NullPointerException.
    capacity = -1.0D * powerMap.get("battery.capacity");
    unknownLabel = context.getString(R.string.unvanlaoioqilable);
  }


  /**
   * Returns an active-power value from CPU cluster 0: the smallest positive step when isMin is
   * true, otherwise the step whose cpu.speedsN frequency lies nearest the current CPU frequency.
   * Any exception ends the search and returns the best value found so far, starting from step 0.
   */
  private double getCpuPower(boolean isMin) {

    double power2;
    double delta;
    double currentFreq;
    power2 = powerProfile.getAveragePower("cpu.active", 0);
    try {
      if (isMin) {

        for (int i = 0; i < powerProfile.getNumSpeedStepsInCpuCluster(0); i++) {

          double p = powerProfile.getAveragePower("cpu.active", i);
          if (p <= power2 && p > 0.0D) {
            power2 = p;
          }
        }
      } else {
        currentFreq = DeviceStateUtils.getCurrentCPUFreq();
        delta = Math.abs(currentFreq - powerMap.get("cpu.speeds" + 0));

        // pick the power of the speed step closest to the current frequency
        for (int i = 0; i < powerProfile.getNumSpeedStepsInCpuCluster(0); i++) {

          double delta2 = Math.abs(currentFreq - powerMap.get("cpu.speeds" + i));
          // Ties go to the later step: at 1200 with speeds 800, 1000 and 1400 the deltas are 400,
          // 200 and 200, so step 2 is chosen.
          if (delta2 <= delta) {

            delta = delta2;
            power2 = powerProfile.getAveragePower("cpu.active", i);
          }
        }
      }
    } catch (Throwable e) {
      // Ignore
    }
    return power2;
  }

  /**
   * Returns audio power for deviceType 4 and video power for deviceType 5; any other type, or a
   * missing key, gives 0.
   */
  public double calculateDSP() {

    double power;
    power = 0.0D;
    try {

      switch (config.deviceType) {

        case 4:
          power = powerMap.get(PowerProfile.POWER_AUDIO);
          break;

        case 5:
          power = powerMap.get(PowerProfile.POWER_VIDEO);
          break;
      }
    } catch (Throwable e) {
      // Ignore
    }
    return power;
  }

  /**
   * Returns gps.on when gpsMode is 0, or when gpsMode is 2 and either GPS is on or deviceType is
   * 3; every other case returns 0.
   */
  public double calculateGPS() {

    if (config.gpsMode != 0
        && (config.gpsMode != 2
          || (!DeviceStateUtils.getGpsState(context) && config.deviceType != 3))) {
      return 0.0D;
    } else {
      return powerMap.get("gps.on");
    }
  }

  public double calculateRadio(int strength) {

    int num;
    double power;
    switch (config.radioMode) {

      default:
        power = 0.0D;
        break;

      case 0:
      case 2:
      case 3:

        // Positive strengths are binned by tens: below 50 is bin 0, 80 to 89 is bin 4, and 90 or
        // more goes back to bin 0. A strength of 65 uses bin 2.
        if (strength > 0) {

          if (Math.abs(strength) < 50) {
            num = 0;

          } else if (Math.abs(strength) < 60) {
            num = 1;

          } else if (Math.abs(strength) < 70) {
            num = 2;

          } else if (Math.abs(strength) < 80) {
            num = 3;

          } else if (Math.abs(strength) < 90) {
            num = 4;

          } else {
            num = 0;
          }
          power = powerProfile.getAveragePower("radio.on", num) + powerMap.get("radio.active");

        } else {

          // Zero or negative strength uses bin 2 with no radio.active term.
          power = powerProfile.getAveragePower("radio.on", 2);
        }
        break;

      case 1:
        power = powerMap.get("radio.scanning");
        break;
    }
    return power;
  }

  /**
   * Only wifiMode 0 or 2 reads the Wi-Fi state: state 3 gives wifi.active, state 1 gives wifi.on
   * only in mode 0, and every other case gives 0.
   */
  public double calculateWIFI() {

    double power;
    if (config.wifiMode == 0 || config.wifiMode == 2) {

      int state = DeviceStateUtils.getWIFIState(context);
      switch (state) {

        default:
          power = 0.0D;
          break;

        case 1:
          if (config.wifiMode == 0) {
            power = powerMap.get("wifi.on");
          } else {
            power = 0.0D;
          }
          break;

        case 3:
          power = powerMap.get("wifi.active");
          break;
      }
    } else {
      power = 0.0D;
    }
    return power;
  }

  /**
   * A positive status stands in for the adapter state: 2 gives active power, 12 gives on power,
   * and 10 gives on power only in mode 0. A zero or negative status reads the default adapter
   * instead.
   */
  public double calculateWaltBluetooth(int status) {

    double power;
    if (config.bluetoothMode == 0 || config.bluetoothMode == 2) {

      int state;
      if (status > 0) {
        if (status == 2) {
          power = powerMap.get("bluetooth.active");
        } else if (status == 10) {
          if (config.bluetoothMode == 0) {
            power = powerMap.get("bluetooth.on");
          } else {
            power = 0.0D;
          }
        } else if (status == 12) {
          power = powerMap.get("bluetooth.on");
        } else {
          power = 0.0D;
        }
      } else {
        state = BluetoothAdapter.getDefaultAdapter().getState();

        power = 0.0D;
        switch (state) {

          case 10:
            if (config.bluetoothMode == 0) {
              power = powerMap.get("bluetooth.on");
            }
            break;

          case 12:
            power = powerMap.get("bluetooth.on");
            break;
        }
      }
    } else {
      return 0.0D;
    }
    return power;
  }

  /**
   * cpuMode 0 returns cpu.idle, modes 2 and 3 call getCpuPower, mode 1 returns cpu.awake when it
   * is nonzero, and any other mode returns 0.
   */
  public double calculateWaltCPU(boolean beMin) {

    double power;
    switch (config.cpuMode) {

      default:
        power = 0.0D;
        break;

      case 0:
        power = powerMap.get("cpu.idle");
        break;

      case 1:
        power = powerMap.get("cpu.awake");
        if (power != 0.0D) {
          break;
        }
        // no awake value known: fall through to the speed-step estimate

      case 2:
      case 3:
        power = getCpuPower(beMin);
        break;
    }
    return power;
  }

  public double calculateWaltScreen() {

    double power;
    switch (config.screenMode) {

      case 0:
      case 2:

        int brightness = DeviceStateUtils.GetLightness(context);
        // Linear between screen.on and screen.full over brightness 0 to 255: with on 100, full 300
        // and brightness 51 this gives 100 + 200 × 51 / 255 = 140.
        power = powerMap.get("screen.on") + (powerMap.get("screen.full") - powerMap.get("screen.on")) * brightness / 255D;
        break;

      case 1:

      default:
        power = 0.0D;
        break;
    }
    return power;
  }

  /**
   * Returns {hours, minutes} as strings, or {unknownLabel} if watt is not positive or the draw is
   * negative; watt 3000 over a draw of 1200 is 2.5 hours, giving {"2", "30"}.
   */
  public String[] getAvaiableTimeInHH(double watt, int signal, int blueooth) {

    String[] readableStrings;
    if (watt <= 0.0D) {

      readableStrings = (new String[]{unknownLabel});

    } else {

      double totalWalt = getTotalWalt(signal, blueooth);
      if (totalWalt < 0.0D) {

        readableStrings = (new String[]{unknownLabel});

      } else {

        double remainHour = watt / totalWalt;
        int realHour = (int) remainHour;
        double remainminute = remainHour - (double) realHour;
        int realMinute = (int) (remainminute * 60.0);
        // A zero draw gives an infinite quotient that casts to Integer.MAX_VALUE, so it also takes
        // this capacity-based replacement.
        if (realHour >= 99 || realHour < 0) {
          realHour = (int) ((watt / DeviceStateUtils.getBatteryCapacity((KgApplication) context.getApplicationContext()))
              * 36.00);
        }
        if (realMinute > 60 || realHour < 0) {
          realMinute = 0;
        }
        readableStrings = (new String[]{"" + realHour, "" + realMinute});
      }
    }


    return readableStrings;
  }

  /**
   * deviceType 1 asks for the minimum CPU step; other types ask for the step nearest the current
   * frequency.
   */
  public double getTotalWalt(int signal, int bluetooth) {

    double cpuWatt;
    double totalWatt;
    if (config.deviceType == 1) {
      cpuWatt = calculateWaltCPU(true);
    } else {
      cpuWatt = calculateWaltCPU(false);
    }

    totalWatt = (calculateWaltScreen() + cpuWatt + calculateRadio(signal)
        + calculateDSP() + calculateWaltBluetooth(bluetooth) + calculateGPS() + calculateWIFI());

    return totalWatt;
  }
}
