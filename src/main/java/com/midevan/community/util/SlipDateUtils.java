/*
 * Static date helpers built on java.util.Calendar in the device's default time zone: they parse
 * and produce "MM-dd-yyyy" strings, cut dates back to midnight, shift dates by days or months,
 * find month boundaries, count days, months and years between dates, format dates with cached
 * formatters, and run age checks. Most methods start from getCalendar or getCalendarWithoutTime
 * and then overwrite fields, so the default zone and Calendar's lenient field rollover decide the
 * results. The cached formatter fields are shared static state. Every method that touches one is
 * static synchronized, because a SimpleDateFormat or DateFormat instance keeps mutable state while
 * formatting. The "MM-dd-yyyy" layout written by dateStringAsMonthDayAndYear, getPrevDateStr and
 * getNextDateStr is the same one read by convertToDate, getPrevDate and getNextDate.
 */
package com.midevan.community.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SlipDateUtils {
    public static final long MILLISECS_PER_MINUTE = 60000L;
    public static final long MILLISECS_PER_HOUR = 3600000L;
    public static final long MILLISECS_PER_DAY = 86400000L;
    /**
     * A 365-day year with no leap day (365 × 86,400,000); dateIsOverXYearsAgo adds leap days on
     * its own.
     */
    public static final long MILLISECS_PER_YEAR = 31536000000L;

    public static void init(Context ctx) {
    }
    
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * The Context is not used: this returns the same default-zone, default-locale calendar as
     * getCalendar(), so the Context overloads below differ from their twins only where those twins
     * start from getCalendarWithoutTime.
     */
    public static Calendar getCalendar(Context ctx) {
        return Calendar.getInstance();
    }
    
    /**
     * Gives midnight at the start of the given date in the default zone. For example, March 5
     * 14:35:10.250 becomes March 5 00:00:00.000. HOUR_OF_DAY is used rather than HOUR so that a PM
     * time does not keep 12 hours.
     */
    public static Calendar getCalendarWithoutTime(Date date) {
        Calendar cal = getCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Today at midnight. Several methods below start from this and then call setTime, which
     * replaces all of it, so for them it is only a starting value.
     */
    public static Calendar getCalendarWithoutTime() {
        return getCalendarWithoutTime(new Date());
    }

    /**
     * Reads month-day-year in that order. "03-05-2021" splits into ["03","05","2021"], which gives
     * year 2021, month index 2 and day 5 at midnight. A null string returns null. Fewer than three
     * parts throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     * Calendar is lenient by default, so "13-01-2020" rolls over to January 1, 2021.
     */
    public static Date convertToDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        
        String[] dateArr = dateStr.split("-");
        Calendar c = getCalendarWithoutTime();
        
        c.set(Calendar.YEAR, Integer.parseInt(dateArr[2]));
        c.set(Calendar.MONTH, Integer.parseInt(dateArr[0])-1); // OMG!! Java dates start at zero for January
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * A nonzero modDate is read as epoch milliseconds and replaces date; a zero modDate formats
     * date as given. Locale.US fixes month names and digits whatever the device locale is. For
     * example, March 5 with "M/d" gives "3/5". A new formatter is built on each call, so this
     * method shares no state.
     */
    public static String getFormattedDate(Date date, long modDate, String format){

        if(modDate != 0){
            date = new Date(); 
            date.setTime(modDate); 
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US); 

        String strDate = dateFormat.format(date);  

        return strDate;
    }    

    /**
     * Created lazily and shared, so it is only read and written inside the synchronized method
     * below. Its layout is the one that convertToDate and getPrevDate/getNextDate split on "-".
     */
    private static SimpleDateFormat sMonthDayYearSimpleDateFormat;
    public static synchronized String dateStringAsMonthDayAndYear(Date date) {
        if(sMonthDayYearSimpleDateFormat == null) {
            sMonthDayYearSimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US); 
        }
        String strDate = sMonthDayYearSimpleDateFormat.format(date);  
        return strDate;        
    }

    /**
     * Takes the device's short date pattern, strips a year joined by "/", and keeps the result
     * only if it is one of four slash month/day patterns. For example, "dd/MM/yyyy" becomes
     * "dd/MM", while "yyyy-MM-dd" is not changed by the slash removal and falls back to "M/d".
     */
    public static String dateStringAsMonthAndDay(Context context, Date date) {
        String dateFormatOrder = "M/d";
        // The cast can fail with ClassCastException, and the lookup can throw; both catch blocks
        // swallow the error and leave the "M/d" default in place.
        try {
            dateFormatOrder = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toPattern();
        }
        catch (IllegalArgumentException e) {
        }
        catch (Throwable t) {
        }
        // The four-letter forms must be removed before the two-letter ones. Otherwise "/yy" would
        // match the start of "/yyyy" and turn "M/d/yyyy" into "M/dyy".
        dateFormatOrder = dateFormatOrder.replaceAll("/yyyy", "");
        dateFormatOrder = dateFormatOrder.replaceAll("yyyy/", "");
        dateFormatOrder = dateFormatOrder.replaceAll("/yy", "");
        dateFormatOrder = dateFormatOrder.replaceAll("yy/", "");
        if (!dateFormatOrder.equals("dd/MM")
            && !dateFormatOrder.equals("d/M")
            && !dateFormatOrder.equals("MM/dd")
            && !dateFormatOrder.equals("M/d")) {
            dateFormatOrder = "M/d";
        }
        return SlipDateUtils.getFormattedDate(date, 0, dateFormatOrder);
    }
    
    private static DateFormat sShortDateFormat;
    public static synchronized String shortDateString(Date date) {
        if (sShortDateFormat == null) {
            // The default locale and zone are fixed when this instance is first created; later
            // locale changes do not reach it. The same holds for the other cached DateFormat
            // fields.
            sShortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        return sShortDateFormat.format(date);
    }
    
    // Jun 29, 2011
    private static DateFormat mediumDateFormat;
    public static synchronized String mediumDateString(Date date) {
        if (mediumDateFormat == null) {
            mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        }
        return mediumDateFormat.format(date);
    }
    
    private static DateFormat longDateFormat;
    public static synchronized String longDateString(Date date) {
        if (longDateFormat == null) {
            longDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        }
        return longDateFormat.format(date);
    }    

    private static DateFormat sLongDateTimeFormat;
    public static synchronized String longDateTimeString(Date date) {
        if (sLongDateTimeFormat == null) {
            // Long date style combined with medium time style, in the default locale.
            sLongDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        }
        return sLongDateTimeFormat.format(date);
    }

    /**
     * Uses the deprecated Date getters, which read fields in the default zone. getMonth is
     * zero-based and getYear counts from 1900, hence the +1 and +1900. Month and day are padded to
     * two digits. For example, "03-01-2021" with howMany 1 gives "02-28-2021".
     */
    public static String getPrevDateStr(String date, int howMany){
        Date nextDate = getPrevDate(date, howMany);
        
        String month = String.valueOf(nextDate.getMonth()+1);
        if(month.length()==1){month = "0"+month;}

        String day = String.valueOf(nextDate.getDate());
        if(day.length()==1){day = "0"+day;}

        return  month +"-"+day+"-"+String.valueOf(nextDate.getYear()+1900);

    }

    /**
     * Parses like convertToDate but has no null check, so a null date throws. Calendar.add on DATE
     * carries across month and year ends, and a negative howMany moves forward instead.
     */
    public static Date getPrevDate(String date, int howMany){
        String[] dateArr = date.split("-");
        Calendar c = getCalendarWithoutTime();
        
        c.set(Calendar.YEAR, Integer.parseInt(dateArr[2]));
        c.set(Calendar.MONTH, Integer.parseInt(dateArr[0])-1); // OMG!! Java dates start at zero for January
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        c.add(Calendar.DATE, -howMany);

        Date prevDate = c.getTime();
        
        return prevDate;
    }
    
    /**
     * Pads the output the same way as getPrevDateStr. For example, "12-31-2020" with howMany 1
     * rolls over to "01-01-2021".
     */
    public static String getNextDateStr(String date, int howMany){
        Date nextDate = getNextDate(date, howMany);
        
        String month = String.valueOf(nextDate.getMonth()+1);
        if(month.length()==1){month = "0"+month;}

        String day = String.valueOf(nextDate.getDate());
        if(day.length()==1){day = "0"+day;}

        return  month +"-"+day+"-"+String.valueOf(nextDate.getYear()+1900);

    }

    /**
     * Uses the same parsing rules as getPrevDate; the only difference is that howMany is added
     * rather than subtracted.
     */
    public static Date getNextDate(String date, int howMany){
        String[] dateArr = date.split("-");
        Calendar c = getCalendarWithoutTime();
        
        c.set(Calendar.YEAR, Integer.parseInt(dateArr[2]));
        c.set(Calendar.MONTH, Integer.parseInt(dateArr[0])-1); // OMG!! Java dates start at zero for January
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        c.add(Calendar.DATE, howMany);
        
        Date nextDate = c.getTime();
        
        return nextDate;
    }
    
    /**
     * Adds the zone offset in effect at that instant, then divides by 1000, which truncates. With
     * UTC-5 (offset -18,000,000 ms), 1,000,000,000,000 becomes 999,982,000 seconds.
     */
    public static long toUtc(Context ctx, long date) {
        Calendar cal = getCalendar(ctx);
        TimeZone tz = cal.getTimeZone();
        long theOffset = tz.getOffset(date);
        long utc = (date + theOffset) / 1000;
        return utc;
    }
    
    /**
     * The inverse of toUtc: it turns seconds back into milliseconds and then subtracts the offset.
     * The offset here is looked up at the shifted instant, so next to a daylight-saving switch it
     * can differ from the offset toUtc used. Sub-second precision lost in toUtc is not restored.
     */
    public static long fromUtc(Context ctx, long date) {
        date *= 1000;
        Calendar cal = getCalendar(ctx);
        TimeZone tz = cal.getTimeZone();
        long theOffset = tz.getOffset(date);
        date -= theOffset;
        return date;
    }
    
    /**
     * Gives midnight at the start of the date in the default zone, the same result as
     * getCalendarWithoutTime(date).getTime().
     */
    public static Date removeTime(Date date) {
        Calendar cal = getCalendarWithoutTime();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);        
        return cal.getTime();
    }

    public static Date removeTime(Context ctx, Date date) {
        Calendar cal = getCalendar(ctx);
        // The six-argument set leaves MILLISECOND as it was, holding the current time's
        // milliseconds from getInstance, which is why the next line clears it.
        cal.set(date.getYear()+1900, date.getMonth(), date.getDate(), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }    

    /**
     * Keeps the calendar day of date and takes the hour, minute and second of time, both read in
     * the default zone; milliseconds are always cleared. For example, March 5 09:00 combined with
     * a time of 14:30:15 gives March 5 14:30:15.000. A null time gives midnight, and a null date
     * returns null.
     */
    public static Date combineDateWithTime(Date date, Date time) {
        if (date == null) {
            return null;
        }
        Calendar cal = getCalendarWithoutTime();
        cal.setTime(date);
        if (time != null) {
            cal.set(Calendar.HOUR_OF_DAY, time.getHours());
            cal.set(Calendar.MINUTE, time.getMinutes());
            cal.set(Calendar.SECOND, time.getSeconds());
        }
        else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    public static Date todayWithoutTime() {
        // if the date is today at 1:20pm, this will return today's date at 12:00am
        Calendar cal = getCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    /**
     * The month is zero-based. A year below 1900 is taken as years since 1900, so 121 means 2021.
     * The method moves to day 1 of the next month and steps back one day: year 2024 with month 1
     * goes Feb 1 → Mar 1 → Feb 29. Setting day 1 first matters; if today's day 31 were left in
     * place, February would roll into March before the add.
     */
    public static Date getLastDayOfMonth(int year, int month) {
        if (year < 1900) {
            year += 1900;
        }
        Calendar calendar = getCalendarWithoutTime();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        Date result = calendar.getTime();
        return result;
    }

    /**
     * Follows the same year and zero-based month rules as getLastDayOfMonth and returns midnight
     * on day 1.
     */
    public static Date getFirstDayOfMonth(int year, int month) {
        if (year < 1900) {
            year += 1900;
        }
        Calendar calendar = getCalendarWithoutTime();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date result = calendar.getTime();
        return result;
    }

    /**
     * Brings the shifted month back into range with one year wrap in each direction. Month 10 + 3
     * = 13 becomes month 1 of the next year, and month 0 - 1 becomes month 11 of the previous
     * year. A larger shift leaves the month outside 0..11, and the lenient calendar carries the
     * excess into the year.
     */
    public static Date beginningOfMonth(int month, int year, int numMonthsLookAhead){ // numMonthsLookAhead can also be negative numbers BTW
        int modMonth = month+ numMonthsLookAhead;
        int modYear = year;
        if(modMonth > 11){
            modYear++;
            modMonth = modMonth - 12;
        }
        if(modMonth < 0){
            modYear--;
            modMonth = modMonth + 12;
        }
        return getFirstDayOfMonth(modYear, modMonth);
    }    
    
    /**
     * The month is zero-based and the year is taken as given, with no 1900 adjustment.
     * Out-of-range values roll over leniently. Milliseconds are cleared because the six-argument
     * set leaves them alone.
     */
    public static Date dateForMonthDayYear(int month, int day, int year) {
        Calendar cal = SlipDateUtils.getCalendar();
        cal.set(year, month, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date result = cal.getTime();
        return result;
    }    


    /**
     * setTime replaces the midnight from getCalendarWithoutTime, so the time of day is kept.
     * Calendar.add clamps the day to the end of the month, so January 31 + 1 month gives the last
     * day of February.
     */
    public static Date addToDateNumMonths(Date date, int numMonths) {
        if (date == null) {
            return null;
        }
        else {
            Calendar c = getCalendarWithoutTime();
            c.setTime(date);
            c.add(Calendar.MONTH, numMonths);
            return c.getTime();
        }
    }    

    /**
     * Adds calendar days, not 24-hour blocks, so across a daylight-saving change the wall-clock
     * time stays the same. The time of day is kept because setTime overwrites the midnight start.
     */
    public static Date addToDate(Date date, int numDays) {
        if (date == null) {
            return null;
        }
        else {
            Calendar c = getCalendarWithoutTime();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, numDays);
            return c.getTime();
        }
    }

    public static Date addToDate(Context ctx, Date date, int numDays) {
        if (date == null) {
            return null;
        }
        else {
            Calendar c = getCalendar(ctx);
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, numDays);
            return c.getTime();
        }
    }

    public static Date subtractFromDate(Context ctx, Date date, int numDays) {
        if (date == null) {
            return null;
        }
        else {
            Calendar c = getCalendar(ctx);
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, -numDays);
            return c.getTime();
        }
    }    
    
    public static Date subtractFromDate(Date date, int numDays) {
        if (date == null) {
            return null;
        }
        else {
            Calendar c = getCalendarWithoutTime();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, -numDays);
            return c.getTime();
        }
    }
    
    /**
     * Adds each instant's zone offset so that both are compared as local wall-clock times. It then
     * divides by 86,400,000, which truncates toward zero, and the result is positive when d2 is
     * later. Times of day are kept, so March 5 10:00 to March 7 09:00 is 47 hours and gives 1.
     * Midnight to midnight across a spring-forward switch is 23 real hours but counts as one day.
     */
    public static int differenceInDaysBetweenDates(Date d1, Date d2) {
        Calendar c1 = getCalendarWithoutTime();
        Calendar c2 = getCalendarWithoutTime();
        c1.setTime(d1);
        c2.setTime(d2);
        long c1Millis = c1.getTimeInMillis();
        long c2Millis = c2.getTimeInMillis();
        long c1Offset = c1.getTimeZone().getOffset(c1.getTimeInMillis());
        long c2Offset = c2.getTimeZone().getOffset(c2.getTimeInMillis());
        c2Millis += c2Offset;
        c1Millis += c1Offset;
        long diffMillis = c2Millis - c1Millis;
        long day = 1000 * 60 * 60 * 24;
        int result = (int)(diffMillis / day);
        // When d2's day of year is exactly one more than d1's and the division gives zero, one is
        // added. For example, 23:00 to 01:00 the next day gives 2h / 24h = 0, plus 1 = 1. Dates
        // in different years never take this step.
        if (c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) == 1 && result == 0) {
            result++;
        }
        return result;
    }
    
    /**
     * Uses the same offset-adjusted division as the overload above but lacks its next-day
     * correction, so 23:00 to 01:00 the next day gives 0.
     */
    public static int differenceInDaysBetweenDates(Context ctx, Date d1, Date d2) {
        Calendar c1 = getCalendar(ctx);
        Calendar c2 = getCalendar(ctx);
        c1.setTime(d1);
        c2.setTime(d2);
        long c1Millis = c1.getTimeInMillis();
        long c2Millis = c2.getTimeInMillis();
        // shift both instants by their local zone offset before counting whole days
        long c1Offset = c1.getTimeZone().getOffset(c1.getTimeInMillis());
        long c2Offset = c2.getTimeZone().getOffset(c2.getTimeInMillis());
        c2Millis += c2Offset;
        c1Millis += c1Offset;
        long diffMillis = c2Millis - c1Millis;
        long day = 1000 * 60 * 60 * 24;
        int result = (int)(diffMillis / day);
        return result;
    }
    
    /**
     * Counts whole months from date1 to date2 using calendar fields only. It starts from the whole
     * years and adds the months left over, taking one off when date2's day of month is earlier.
     * For example, Jan 15 2020 to Mar 10 2021 gives 1 year and then 12 + (2 - 0 - 1) = 13. Nov 20
     * 2020 to Feb 25 2021 gives 0 years and then 12 - 10 + 1 = 3. Same month with an equal or
     * later day stays at 12 × years.
     */
    public static int differenceInMonthsBetweenDates(Date date1, Date date2) {

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int months1 = cal1.get(Calendar.MONTH);
        int months2 = cal2.get(Calendar.MONTH);
        int days1 = cal1.get(Calendar.DATE);
        int days2 = cal2.get(Calendar.DATE);
        int yearsDifference = differenceInYearsBetweenDates(date1, date2);

        int numberOfMonths = 12 * yearsDifference;

        if (months2 > months1 && days2 > days1) {
            numberOfMonths = 12 * yearsDifference + (months2 - months1);
        }
        else if (months2 > months1 && days2 < days1) {
            numberOfMonths = 12 * yearsDifference + (months2 - months1 - 1);
        }
        else if (months2 > months1 && days2 == days1) {
            numberOfMonths = 12 * yearsDifference + (months2 - months1);
        }
        else if (months2 < months1) {
            numberOfMonths = 12 * yearsDifference + (12 - months1 + months2) - (days2 < days1 ? 1 : 0);
        }
        else if (months2 == months1 && days2 < days1) {
            numberOfMonths = 12 * yearsDifference + 11;
        }

        return numberOfMonths;
    }
    
    /**
     * Counts whole anniversaries: the year difference, less one when date2's month and day fall
     * before date1's. For example, Jun 10 2000 to Jun 9 2018 gives 17, and to Jun 10 2018 gives
     * 18.
     */
    public static int differenceInYearsBetweenDates(Date date1, Date date2) {

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int months1 = cal1.get(Calendar.MONTH);
        int months2 = cal2.get(Calendar.MONTH);
        int years1 = cal1.get(Calendar.YEAR);
        int years2 = cal2.get(Calendar.YEAR);
        int days1 = cal1.get(Calendar.DATE);
        int days2 = cal2.get(Calendar.DATE);

        int yearsDifference = 0;

        if (months2 > months1) {
            yearsDifference = years2 - years1;
        }
        else if (months2 < months1) {
            yearsDifference = years2 - years1 -1;
        }
        else if (months2 == months1 && days2 >= days1) {
            yearsDifference = years2 - years1;
        }
        else if (months2 == months1 && days2 < days1) {
            yearsDifference = years2 - years1 -1;
        }

        return yearsDifference;
    }
    
    private static SimpleDateFormat timeStringFormatter;
    public static synchronized String getStringFromTime(Date inputTime) {
        if (timeStringFormatter == null) {
            // No Locale is passed, so the digits follow the device locale; the output is 24-hour
            // time.
            timeStringFormatter = new SimpleDateFormat("HH:mm:ss");
        }
        return timeStringFormatter.format(inputTime);
    }
    
    private static SimpleDateFormat colonSeparatedDurationFormat;
    public static synchronized String colonSeparatedDurationStringFromTime(Date inputTime) {
        if (colonSeparatedDurationFormat == null) {
            // "K" is the hour from 0 to 11, so hours wrap every 12, and 13:05:00 gives "1:05:00".
            // The Date is read as wall-clock time in the default zone.
            colonSeparatedDurationFormat = new SimpleDateFormat("K:mm:ss");
        }
        return colonSeparatedDurationFormat.format(inputTime);        
    }    

    // for the purpose of showing "12:53:24 PM"
    private static SimpleDateFormat sAmpmTimeFormat;
    public static synchronized String ampmTimeString(Date inputTime) {
        if (sAmpmTimeFormat == null) {
            sAmpmTimeFormat = new SimpleDateFormat("h:mm:ss a");
        }
        return sAmpmTimeFormat.format(inputTime);
    }     
    
    public static boolean dateIsOver18YearsAgo(Date date) {

    	return dateIsOverXYearsAgo(date, 18);
    }  
    
    public static boolean dateIsOver13YearsAgo(Date date) {

    	return dateIsOverXYearsAgo(date, 13);
    }    
    
    /**
     * The cutoff is now minus (numberOfYears × 365 days + numberOfYears/4 days), where the
     * division is an integer division done before Math.floor. For 18 that is 4 extra days, 6,574
     * days in all; for 13 it is 3 extra days, 4,748 days. The method returns true only when date
     * is strictly before the cutoff.
     */
    private static boolean dateIsOverXYearsAgo(Date date, int numberOfYears) {

    	Date now = new Date();
        long nowEpoch = now.getTime();
    	long x = (long) Math.floor(numberOfYears / 4); // x is the approximate number of leap days in numberOfYears years

    	long a18YearsAgo = nowEpoch - (SlipDateUtils.MILLISECS_PER_YEAR * numberOfYears + SlipDateUtils.MILLISECS_PER_DAY * x); 
    	Date evalDate = new Date(a18YearsAgo);
    	return date.before(evalDate);
    }

}
