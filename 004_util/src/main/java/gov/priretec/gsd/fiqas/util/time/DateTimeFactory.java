/*
 * Builds Joda DateTime values, in the GMT zone unless a zone id is given, from field values, epoch
 * seconds or milliseconds, and several text layouts, and formats them back into text. Apart from
 * the compact digits-underscore-digits form, the string parser reduces each accepted layout to
 * midnight GMT of the date plus a millisecond offset into the day, which getMillis computes from
 * each h:m:s piece. The formatting methods read fields in the zone of the DateTime passed in.
 */
package gov.priretec.gsd.fiqas.util.time;

import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Centralized DateTime expression/creation logic.
 */
public class DateTimeFactory {

  public static DateTime now() {
    return new DateTime(DateTimeZone.forID("GMT"));
  }

  /**
   * Input is whole seconds, e.g. 90 becomes instant 90000 ms, 1970-01-01 00:01:30 GMT.
   */
  public static DateTime newInstance(long secondsSinceEpoch) {
    return new DateTime(secondsSinceEpoch * 1000L, DateTimeZone.forID("GMT"));
  }

  /**
   * Fields are not zero-padded and use dt's own zone, e.g. 2020-03-04 07:00 gives 2020-3-4-7,
   * which the string parser reads back through its four-field branch.
   */
  public static String getAsYearDashMonthDashDayDashHourString(DateTime dt) {
    return String.format(
        "%d-%d-%d-%d",
        dt.getYear(),
        dt.getMonthOfYear(),
        dt.getDayOfMonth(),
        dt.getHourOfDay());
  }

  /**
   * Accepts a date split by '-' or '/', optionally followed by a time after a space or 'T'; the
   * time may end in 'Z' or carry a +/- offset that is folded into GMT. Failures inside the try are
   * rethrown as RuntimeException wrapping the cause, while null input and errors from the compact
   * form are not wrapped.
   */
  public static DateTime newInstance(String dateTimeString) {
    dateTimeString = dateTimeString.trim();
    // support YYYYMMDD_HHmm
    if (Pattern.matches("\\d{8}_\\d{4}", dateTimeString)) {
      return newInstanceYYYYMMDD_HHMM(dateTimeString);
    }
    try {
      String time = null;
      // Only the first two space-separated pieces are used; anything after a second space is
      // ignored.
      if (dateTimeString.contains(" ")) {
        String[] strs = dateTimeString.split(" ");
        dateTimeString = strs[0];
        time = strs[1];
      }
      // date and time separated by 'T'
      else if (dateTimeString.contains("T")) {
        String[] strs = dateTimeString.split("T");
        dateTimeString = strs[0];
        time = strs[1];
      }
      String[] strings = dateTimeString.split("[-/]");
      int year = Integer.parseInt(strings[0]);
      int monthOfYear = Integer.parseInt(strings[1]);
      int dayOfMonth = Integer.parseInt(strings[2]);
      // support YYYY-MM-DD-HH
      int millisOfDay = 0;
      if (strings.length == 4) {
        // Four date fields mean YYYY-MM-DD-HH, e.g. 2020-03-04-07 gives 7 * 3600000 = 25200000 ms,
        // and any time text is then ignored.
        millisOfDay = Integer.parseInt(strings[3]) * 60 * 60 * 1000;
      } else if (time != null) {
        // time given in UTC
        if (time.endsWith("Z")) {
          millisOfDay = getMillis(time.substring(0, time.length() - 1));
        }
        else {
          // a zone offset is applied to convert the time to GMT
          int idx = time.indexOf('-');
          // idx > 0 keeps a sign at the very start from being read as an offset. A negative offset
          // is added and a positive one subtracted to reach GMT, e.g. 10:00-05:00 gives 15:00 and
          // 10:00+02:00 gives 08:00.
          if (idx > 0) {
            millisOfDay =
                getMillis(time.substring(0, idx)) + getMillis(time.substring(idx + 1));
          } else {
            idx = time.indexOf('+');
            if (idx > 0) {
              millisOfDay =
                  getMillis(time.substring(0, idx)) - getMillis(time.substring(idx + 1));
            } else {
              millisOfDay = getMillis(time);
            }
          }
        }
      }
      // Adding millis to midnight rather than setting fields lets sums past 24 hours roll into the
      // next day, e.g. 22:00-05:00 lands at 03:00 on the following day.
      DateTime dt = DateTimeFactory.newInstance(year, monthOfYear, dayOfMonth, 0);
      return dt.plusMillis(millisOfDay);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static int getMillis(String timeString) {
    // Takes h, h:m or h:m:s where seconds may be fractional, e.g. 10:30:15.5 gives
    // ((10*60+30)*60+15)*1000+500 = 37815500.
    String[] strs = timeString.split(":");
    int hourOfDay = Integer.parseInt(strs[0]);
    int minOfHour = 0;
    double sec = 0;
    int secOfMin = 0;
    int millisOfSec = 0;
    if (strs.length > 1) {
      minOfHour = Integer.parseInt(strs[1]);
      if (strs.length > 2) {
        sec = Double.parseDouble(strs[2]);
        secOfMin = (int) sec;
        millisOfSec = (int) (1000 * (sec - secOfMin));
      }
    }
    int ans = ((((hourOfDay * 60) + minOfHour) * 60) + secOfMin) * 1000 + millisOfSec;
    return ans;
  }

  public static DateTime newInstanceYYYYMMDD_HHMM(String dateTimeString) {
    // Fixed positions assume the eight-digits, underscore, four-digits layout: index 8 is the
    // underscore, so hour and minute come from positions 9-10 and 11-12.
    int year = Integer.parseInt(dateTimeString.substring(0, 4));
    int month = Integer.parseInt(dateTimeString.substring(4, 6));
    int day = Integer.parseInt(dateTimeString.substring(6, 8));
    int hour = Integer.parseInt(dateTimeString.substring(9, 11));
    int min = Integer.parseInt(dateTimeString.substring(11, 13));
    return DateTimeFactory.newInstance(year, month, day, hour, min);
  }

  /**
   * Here instant is in milliseconds, unlike the single-long overload, which takes seconds.
   */
  public static DateTime newInstance(long instant, String id) {
    return new DateTime(instant, DateTimeZone.forID(id));
  }

  public static DateTime newInstance(int year, int dayOfYear, int hourOfDay) {
    // Starts at 1 January and moves to the requested day, so day 60 of 2020 gives 29 February;
    // Joda rejects a day outside the year's range.
    DateTime dt = newInstance(year, 1, 1, hourOfDay, "GMT");
    return dt.dayOfYear().setCopy(dayOfYear);
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay) {
    return newInstance(year, monthOfYear, dayOfMonth, hourOfDay, "GMT");
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                     String id) {
    return new DateTime(
        year,
        monthOfYear,
        dayOfMonth,
        hourOfDay,
        0,
        0,
        0,
        DateTimeZone.forID(id));
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                     int minuteOfHour) {
    return newInstance(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, "GMT");
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                     int minuteOfHour, String id) {
    return new DateTime(
        year,
        monthOfYear,
        dayOfMonth,
        hourOfDay,
        minuteOfHour,
        0,
        0,
        DateTimeZone.forID(id));
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                     int minuteOfHour, int secondOfMinute) {
    return newInstance(
        year,
        monthOfYear,
        dayOfMonth,
        hourOfDay,
        minuteOfHour,
        secondOfMinute,
        0,
        "GMT");
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                     int minuteOfHour, int secondOfMinute, int millisOfSecond,
                                     String id) {
    return new DateTime(
        year,
        monthOfYear,
        dayOfMonth,
        hourOfDay,
        minuteOfHour,
        secondOfMinute,
        millisOfSecond,
        DateTimeZone.forID(id));
  }

  public static DateTime newInstance(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                     int minuteOfHour, int secondOfHour, int millisOfSecond) {
    return new DateTime(
        year,
        monthOfYear,
        dayOfMonth,
        hourOfDay,
        minuteOfHour,
        secondOfHour,
        millisOfSecond,
        DateTimeZone.forID("GMT"));
  }

  /**
   * Absolute difference in whole minutes, truncated, so argument order does not matter and
   * instants 90 seconds apart give 1.
   */
  public static int getDeltaMin(DateTime dt1, DateTime dt2) {
    if (dt1.isBefore(dt2)) {
      return (int) ((dt2.getMillis() - dt1.getMillis()) / (1000L * 60L));
    }
    return (int) ((dt1.getMillis() - dt2.getMillis()) / (1000L * 60L));
  }

  public static String getLongDateString(DateTime dt) {
    // The day name is Joda's short text in the default locale, followed by the year-month-day
    // value.
    return new String(dt.dayOfWeek().getAsShortText() + " " + dt.toYearMonthDay());
  }

  public static String getLongDateTimeString(DateTime dt) {
    return new String(dt.dayOfWeek().getAsShortText() +
                      " " +
                      dt.toYearMonthDay() +
                      " " +
                      dt.toTimeOfDay());
  }

  /**
   * Zero-padded year/month/day, which newInstance(String) can parse back since it splits on '/' as
   * well as '-'.
   */
  public static String getDateString(DateTime dt) {
    return String.format(
        "%d/%02d/%02d",
        dt.getYear(),
        dt.getMonthOfYear(),
        dt.getDayOfMonth());
  }

  public static String getTimeString(DateTime dt) {
    return String.format(
        "%02d:%02d:%02d",
        dt.getHourOfDay(),
        dt.getMinuteOfHour(),
        dt.getSecondOfMinute());
  }

  public static String getDateTimeString(DateTime dt) {
    return String.format(
        "%d/%02d/%02d %02d:%02d:%02d",
        dt.getYear(),
        dt.getMonthOfYear(),
        dt.getDayOfMonth(),
        dt.getHourOfDay(),
        dt.getMinuteOfHour(),
        dt.getSecondOfMinute());
  }

  /**
   * The argument is seconds, converted through newInstance(long) and so printed in GMT.
   */
  public static String getDateTimeString(long secondsSinceEpoch) {
    return getDateTimeString(newInstance(secondsSinceEpoch));
  }

  public static String getLongDateTimeString(long secondsSinceEpoch) {
    return getLongDateTimeString(newInstance(secondsSinceEpoch));
  }

  /**
   * Milliseconds are divided down to whole seconds, dropping any sub-second part, and the result
   * is narrowed to int.
   */
  public static int getPosixTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay) {
    return (int) (DateTimeFactory
        .newInstance(year, monthOfYear, dayOfMonth, hourOfDay, "GMT")
        .getMillis() / 1000L);

  }

  public static int getPosixTime(DateTime dt) {
    return (int) (dt.getMillis() / 1000L);
  }

}
