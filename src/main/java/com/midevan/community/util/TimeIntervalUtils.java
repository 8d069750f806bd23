/*
 * Turns the time elapsed since a date into readable text in two independent ways.
 * getElapsedTimeFromDate reduces the span to its largest unit with a positive whole count, and
 * convertToTimeAgoString renders that result with plural resources in a "time ago" format.
 * shortDateDifferenceString instead applies fixed second thresholds to produce a compact label
 * that goes up to months.
 */
package com.midevan.community.util;

import android.content.Context;

import com.midevan.community.R;

import java.util.Date;

public class TimeIntervalUtils
{
    /**
     * Enum for different intervals that make up amounts of total time. Used for
     * method to convert to friendly time ago string
     */
    public enum TimeIntervalUnit
    {
        /**
         * NONE marks a missing date, and convertToTimeAgoString turns it into an empty string.
         */
        NONE, WEEK, DAY, HOUR, MINUTE, SECOND
    }

    /**
     * Inner class for total amount of time broken down into a single interval -
     * eg 93 minutes is broken down to just 1 hour
     */
    public static class TimeInterval
    {
        /**
         * These defaults, NONE and 0, are what a null date returns.
         */
        public TimeIntervalUnit mTimeIntervalUnit = TimeIntervalUnit.NONE;
        public long mTimeInterval = 0;
    }

    private static final long SECOND_IN_MILLISECONDS = 1000;
    private static final long MINUTE_IN_MILLISECONDS = SECOND_IN_MILLISECONDS * 60;
    private static final long HOUR_IN_MILLISECONDS = MINUTE_IN_MILLISECONDS * 60;
    private static final long DAY_IN_MILLISECONDS = HOUR_IN_MILLISECONDS * 24;
    /**
     * One week is 604,800,000 ms.
     */
    private static final long WEEK_IN_MILLISECONDS = DAY_IN_MILLISECONDS * 7;

    /**
     * Get the amount of time since whatever date was passed in
     * 
     * @param context - context used for resources
     * @param date - date to get amount of time since
     * @return the elapsed time expressed in its largest whole unit
     */
    public static TimeInterval getElapsedTimeFromDate(Context context, Date date)
    {
        TimeInterval timeInterval = new TimeInterval();

        if (date != null)
        {
            long timeInMilliSeconds = date.getTime();
            long elapsedTimeInMilliSeconds = System.currentTimeMillis() - timeInMilliSeconds;
            
            timeInterval.mTimeIntervalUnit = TimeIntervalUnit.WEEK;
            // Each unit is tried from largest to smallest with truncating division: 93 minutes
            // (5,580,000 ms) gives 0 weeks, 0 days, then 1 hour.
            timeInterval.mTimeInterval = elapsedTimeInMilliSeconds / WEEK_IN_MILLISECONDS;
            // A date in the future gives a negative span, which falls through every unit down to
            // SECOND and is then set to 1.
            if (timeInterval.mTimeInterval <= 0)
            {
                timeInterval.mTimeIntervalUnit = TimeIntervalUnit.DAY;
                timeInterval.mTimeInterval = elapsedTimeInMilliSeconds / DAY_IN_MILLISECONDS;
                if (timeInterval.mTimeInterval <= 0)
                {
                    timeInterval.mTimeIntervalUnit = TimeIntervalUnit.HOUR;
                    timeInterval.mTimeInterval = elapsedTimeInMilliSeconds / HOUR_IN_MILLISECONDS;
                    if (timeInterval.mTimeInterval <= 0)
                    {
                        timeInterval.mTimeIntervalUnit = TimeIntervalUnit.MINUTE;
                        timeInterval.mTimeInterval = elapsedTimeInMilliSeconds / MINUTE_IN_MILLISECONDS;
                        if (timeInterval.mTimeInterval <= 0)
                        {
                            timeInterval.mTimeIntervalUnit = TimeIntervalUnit.SECOND;
                            timeInterval.mTimeInterval = elapsedTimeInMilliSeconds / SECOND_IN_MILLISECONDS;
                            if (timeInterval.mTimeInterval <= 0)
                            {
                                // A span under one second, or a negative one, is reported as 1
                                // second, never 0.
                                timeInterval.mTimeInterval = 1;
                            }
                        }
                    }
                }
            }
        }

        return timeInterval;
    }

    public static String convertToTimeAgoString(Context context, TimeInterval timeInterval)
    {
        String timeAgo;

        switch (timeInterval.mTimeIntervalUnit)
        {
        case WEEK:
            // The count is cast to int and only picks the plural form; the number itself goes in
            // through the time_ago format below.
            timeAgo = context.getResources().getQuantityString(R.plurals.weeks, (int) timeInterval.mTimeInterval);
            break;
        case DAY:
            timeAgo = context.getResources().getQuantityString(R.plurals.days, (int) timeInterval.mTimeInterval);
            break;
        case HOUR:
            timeAgo = context.getResources().getQuantityString(R.plurals.hours, (int) timeInterval.mTimeInterval);
            break;
        case MINUTE:
            timeAgo = context.getResources().getQuantityString(R.plurals.minutes, (int) timeInterval.mTimeInterval);
            break;
        case SECOND:
            timeAgo = context.getResources().getQuantityString(R.plurals.seconds, (int) timeInterval.mTimeInterval);
            break;
        default:
            return "";
        }

        // The count is passed as a Long and the unit word as the second argument.
        return String.format(context.getString(R.string.time_ago), Long.valueOf(timeInterval.mTimeInterval), timeAgo);
    }

    public static String shortDateDifferenceString(Context context, Date date)
    {
        String short_diff;

        if (date == null)
        {
            short_diff = "";
        }
        else
        {
            long millis_current = System.currentTimeMillis();
            long millis_posted = date.getTime();
            long millis_diff = millis_current - millis_posted;
            // Truncating division; a future date gives a negative value and lands in the
            // under-one-minute branch.
            long seconds_diff = millis_diff / SECOND_IN_MILLISECONDS;

            // less than 1 minutes
            if (seconds_diff < 60)
            {
                short_diff = context.getString(R.string.short_date_diff_less_than_one_minute);
            }
            // 1 minute to 60 minutes
            else if (seconds_diff < 3600)
            {
                // Example: 150 seconds gives 2 minutes.
                int minutes = (int) (seconds_diff / 60);
                short_diff = String.format(context.getString(R.string.short_date_diff_minutes), minutes);
            }
            // 60 minutes to 24 hours
            else if (seconds_diff < 86400)
            {
                int hours = (int) (seconds_diff / 60 / 60);
                short_diff = String.format(context.getString(R.string.short_date_diff_hours), hours);
            }
            // 1 day to 7 days
            else if (seconds_diff < 604800)
            {
                // Seconds below 604,800 give 1 to 6 days here: 200,000 seconds gives 2.
                int days = (int) (seconds_diff / 60 / 60 / 24);

                // if 1 day then show format for 1 day
                if (days == 1)
                {
                    short_diff = String.format(context.getString(R.string.short_date_diff_days), days);
                }
                // if 7 days then show format for 1 week
                else if (days == 7)
                {
                    short_diff = String.format(context.getString(R.string.short_date_diff_weeks), days);
                }
                // between 1 and 7 days, show plural format for days
                else
                {
                    short_diff = String.format(context.getString(R.string.short_date_diff_days), days);
                }
            }
            // 7 days to 29 days
            else if (seconds_diff < 2505600)
            {
                // 2,505,600 seconds is 29 days, so this branch covers 7 to 28 days as 1 to 4
                // weeks: 28 days gives 4.
                int weeks = (int) (seconds_diff / 60 / 60 / 24 / 7);
                short_diff = String.format(context.getString(R.string.short_date_diff_weeks), weeks);
            }
            // 29+ days
            else
            {
                // Months count as 30 days and are clamped to at least 1: 29 days gives 0, then 1;
                // 65 days gives 2.
                int months = Math.max(1, (int) (seconds_diff / 60 / 60 / 24 / 30));
                short_diff = String.format(context.getString(R.string.short_date_diff_months), months);
            }
        }

        return short_diff;
    }
}
