package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * The time zone of a forecast's place, in which its times are shown.
 */
public class TimeZoneModel implements Serializable {
  private final String zoneId;

  public TimeZoneModel(String zoneId) {
    this.zoneId = zoneId;
  }

  public TimeZone getTimeZone() {
    return TimeZone.getTimeZone(zoneId);
  }
}
