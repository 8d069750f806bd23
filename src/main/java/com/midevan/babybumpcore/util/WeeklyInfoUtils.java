/*
 * Builds the text and HTML shown for a pregnancy day or week, and looks up baby size, weight and
 * comparison for a week. A map filled once in the constructor holds size in inches, weight in
 * ounces or pounds, and a comparison word for weeks 3 to 41. The getters clamp the week into that
 * range and pass values through formatInch and formatPounds, which read the user's unit
 * preferences and convert to metric when chosen. Daily content is cut out of one of six asset text
 * files by its "Day N" header, and weekly content is stitched together from four per-week HTML
 * assets, or from ttc.txt for week 2 and below. Static helpers map a week to drawable ids, and
 * getShareHtml fills a share-email template asset with the week's figures and the day's title and
 * body.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.midevan.babybump.community.model.BabyBumpGlobalConfig;
import com.midevan.babybumpcore.R;
import com.midevan.community.util.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeeklyInfoUtils {

	/**
	 * Only initProps writes to this map, and everything else only reads it. Keys are
	 * "baby-comparison-week-N", "baby-size-week-N" and "baby-weight-week-N" for N from 3 to 41, so
	 * a key outside that range gives null.
	 */
	private HashMap<String, String> props = new HashMap<String, String>();
	
	/**
	 * The table must be filled before any getter runs. getShareHtml builds a fresh instance per
	 * call, so it rebuilds the table each time.
	 */
	public WeeklyInfoUtils() {
		initProps();
	}
	
	/**
	 * Get baby size for a particular week (2 to 41).
	 * (week 2 will return size baby week 3, if less than 3 will return baby week 3)
	 * @param week
	 * @return
	 */
	public String getBabySize(Context context, int week) {
		// Clamping keeps the key inside the 3 to 41 range the table covers, so week 1 or 2 reads
		// week 3 and week 45 reads week 41. Without it, props.get would return null and formatInch
		// would throw on startsWith.
		if (week < 3) {
			week = 3;
		}
		if (week > 41) {
			week = 41;
		}
		// The stored value is a bare inch figure such as "6.5" or "<.1". formatInch adds the unit,
		// or converts to centimetres when the length preference is not "in".
		String s = formatInch(context, props.get("baby-size-week-" + week));
		return s;
	}
	
	/**
	 * Get baby comparison for a particular week (2 to 41).
	 * (week 2 will return comparison baby week 3, if less than 3 will return baby week 3)
	 * @param week
	 * @return
	 */
	public String getBabyComparison(Context context, int week) {
		if (week < 3) {
			week = 3;
		}
		if (week > 41) {
			week = 41;
		}
		// Comparisons are returned as stored, with no unit handling, and week 3 yields an empty
		// string.
		return props.get("baby-comparison-week-" + week);
	}
	
	/**
	 * Get baby weight for a particular week (2 to 41).
	 * (week 2 will return weight baby week 3, if less than 3 will return baby week 3)
	 * @param week
	 * @return
	 */
	public String getBabyWeight(Context context, int week) {
		if (week < 3) {
			week = 3;
		}
		if (week > 41) {
			week = 41;
		}
		// The stored weight already carries its own unit, "oz" or "lb". formatPounds keeps it for
		// pounds or converts it to grams or kilograms.
		return formatPounds(context, props.get("baby-weight-week-" + week));
	}
	
	/**
	 * Loads daily info for specified day
	 * @param aContext
	 * @param week
	 * @return
	 */
	public String loadDailyInfoTextContent(Context aContext, int day, int week)
	{
		// Text-only path: it returns the raw day section, title line plus body, before any HTML is
		// built, and collects no title/body list.
		return loadDailyInfoHtml(aContext, day, week, false, null, true);
	}
	
	/**
	 * Loads daily info html string for specified day
	 * @param aContext
	 * @param week
	 * @return
	 */
	public String loadDailyInfoHtml(Context aContext, int day, int week, boolean versionForEmail)
	{
		// HTML path with no title/body collection. Callers get the full page string, or null when
		// the day section is not found.
		return loadDailyInfoHtml(aContext, day, week, versionForEmail, null, false);
	}

	/**
	 * Loads daily info html string for specified day.
	 * @param aContext
	 * @param week
	 * @param title/body - Collects Title and body info if not null
	 * @param textContentOnly - returns text content without any HTML
	 * @return
	 */
	public String loadDailyInfoHtml(Context aContext, int day, int week, boolean versionForEmail, List<String> titleBody, boolean textContentOnly)
	{

		
		String dailyContentString = null;

		//Daily content files are in 50 day increments
		if (day <= 50) {
			//days 1-50
			dailyContentString = FileUtils.fileAssetAsString(aContext, "daily_content1.txt");
		} else if (day > 50 && day <= 100) {
			//days 51-100
			dailyContentString = FileUtils.fileAssetAsString(aContext, "daily_content2.txt");
		} else if (day > 100 && day <= 150) {
			//days 101-150
			dailyContentString = FileUtils.fileAssetAsString(aContext, "daily_content3.txt");
		} else if (day > 150 && day <= 200) {
			//days 151-200
			dailyContentString = FileUtils.fileAssetAsString(aContext, "daily_content4.txt");
		} else if (day > 200 && day <= 250) {
			//days 201-250
			dailyContentString = FileUtils.fileAssetAsString(aContext, "daily_content5.txt");
		} else {
			//days 251 and later, capped at day 294
			if (day > 294) {
				// Later days reuse the last entry: day 300 is read as day 294, and the header
				// search below then looks for "Day 294" and "Day 295".
				day = 294;
			}
			dailyContentString = FileUtils.fileAssetAsString(aContext, "daily_content6.txt");
		}
		
		// Sections are found by plain substring search. The next day's header marks where this
		// section ends. When that header is not in the same file, the section runs to the end of
		// the text.
		String dayNumberHeader = "Day " + day;
		String dayNumberNextHeader = "Day " + (day + 1);
		int dayBeginIndex =  dailyContentString.indexOf(dayNumberHeader);
		int dayNextBeginIndex = dailyContentString.indexOf(dayNumberNextHeader);
		
		// If the header is absent, every branch falls through to the final return null.
		// getShareHtml detects this because its list then stays empty.
		if (dayBeginIndex != -1) {
			
			//Find first newline
			int indexCrLfDayTitle = -1;
			if (dayNextBeginIndex != -1) {
				indexCrLfDayTitle = dailyContentString.indexOf("\n", dayBeginIndex);
			} else {
				//Last one
				indexCrLfDayTitle = dailyContentString.indexOf("\n", dayBeginIndex);
			}
			
			// The section starts one character past the first newline after the header, so the
			// "Day N" line itself is dropped from the content.
			if (indexCrLfDayTitle != -1) {
				
				String infoForDay = null;
				if (dayNextBeginIndex != -1) {
					infoForDay = dailyContentString.substring(indexCrLfDayTitle + 1, dayNextBeginIndex);
				} else {
					//Last one
					infoForDay = dailyContentString.substring(indexCrLfDayTitle + 1);
				}
				
				// This returns before the title/body split, so the text-only result keeps the
				// title as its first line.
				if (textContentOnly) {
					return infoForDay;
				}
				
				// Inside the section, the first line is the title and everything after it is the
				// body. A section with no newline produces no HTML and ends in null.
				int indexCrLf = infoForDay.indexOf("\n");
				if(indexCrLf != -1) {
					String title = infoForDay.substring(0, indexCrLf);
					String body = infoForDay.substring(indexCrLf + 1);
					
					// The title is added before the body, so callers read index 0 as the title and
					// index 1 as the body, as getShareHtml does.
					if (titleBody != null) {
						titleBody.add(title);
						titleBody.add(body);
					}
					
					// Sizes are strings because they are concatenated straight into CSS. The
					// instanceof check is needed because the tablet test takes an Activity while
					// this method accepts any Context; for example, an application context keeps
					// the default 17/19 px.
					String headerItemsFontSizePx = "19";
					String fontSizePx = "17";
					
					if (aContext instanceof Activity) {
						if (ViewUtils.isNormalDensityTablet((Activity)aContext)) {
							fontSizePx = "24";
							headerItemsFontSizePx = "28";
						}
					}
	
					// If the theme lookup throws, the default colour is kept. Integer.toHexString
					// of an opaque ARGB int gives eight hex digits, and substring(2) drops the
					// alpha pair to leave RRGGBB for CSS, e.g. 0xFF5A534B becomes "ff5a534b" and
					// then "5a534b".
					String themeBgHex = "5a534b";
					try {
						themeBgHex = Integer.toHexString(ViewUtils.colorFromThemeAttribute(aContext, R.attr.actionBarBackground)).substring(2);
				    } catch (Exception ex) {
				    	//Ignore, set back to default
				    }

					String fontColorHex = "5a534b";
					
					StringBuffer htmlString = new StringBuffer();
					htmlString.append("<html>");
					// The body's 20px side margins are undone by the -20px left margin on the
					// in-app title bars, which lets those bars reach the left edge.
					htmlString.append("<body id='weekHtml' style='background-color: transparent; margin-left: 20px; margin-right: 20px; font-size: 17pt; color: #" + fontColorHex + ";'>");
					
					// The email variant adds an image whose absolute address is built from the
					// configured base URL and the unclamped week. It also adds size, comparison
					// and weight, each run through the getters' clamping and unit formatting. Its
					// value lines use a fixed 17px rather than fontSizePx.
					if (versionForEmail) {
						htmlString.append("<img src='" + BabyBumpGlobalConfig.baseURL + "images/babybump/embryo/embryo-week-" + week + ".jpg' width='250' height='250' />");
						String babySize = getBabySize(aContext, week);
						String babyComparison = getBabyComparison(aContext, week);
						String babyWeight = getBabyWeight(aContext, week);
						htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-bottom: 5px;'>Baby Size</div>");
						htmlString.append("<div style='font-family: Helvetica; font-size: 17px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + babySize + "</div>");
						htmlString.append("<div style='font-family: Helvetica; font-size: 17px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + babyComparison + "</div>");
						htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-bottom: 5px;'>Baby Weight</div>");
						htmlString.append("<div style='font-family: Helvetica; font-size: 17px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + babyWeight + "</div>");
					}
					
					// Email puts the title in bold theme-coloured text, while in-app shows it as a
					// full-width bar in the theme colour with white text.
					if (versionForEmail) {
						htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>" + title + "</div>");
					} else {
						htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-bottom: 5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>" + title + "</div>");
					}
					htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + body + "</div>");
					return htmlString.toString();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Loads info html string for specified week (2 to 41).
	 * @param aActivity
	 * @param week
	 * @return
	 */
	public String loadWeeklyInfoHtml(Activity aActivity, int week, boolean versionForEmail)
	{
		//Week 2 or less is TTC not weekly
		if (week > 2) {
			// All four assets are loaded by week number. Only activity and health are null-checked
			// below, so those two sections are left out when their asset string is null, while
			// baby and body are always appended.
			String babyHtmlString = FileUtils.fileAssetAsString(aActivity, "baby/baby-week" + week + ".html");
			String bodyHtmlString = FileUtils.fileAssetAsString(aActivity, "body/body-week" + week + ".html");
			String activityHtmlString = FileUtils.fileAssetAsString(aActivity, "activity/activity-week" + week + ".html");
			String healthTipHtmlString = FileUtils.fileAssetAsString(aActivity, "health/health-week" + week + ".html");

			String headerItemsFontSizePx = "19";
			String fontSizePx = "17";			
			// This takes an Activity directly, so no instanceof check is needed here, unlike the
			// daily path.
			if (ViewUtils.isNormalDensityTablet(aActivity)) {
				fontSizePx = "24";
				headerItemsFontSizePx = "28";
			}
			
			// Unlike the daily path, this theme lookup has no fallback, so an exception from
			// colorFromThemeAttribute reaches the caller.
			String themeBgHex = Integer.toHexString (ViewUtils.colorFromThemeAttribute(aActivity, R.attr.actionBarBackground)).substring(2);
			String fontColorHex = "5a534b";
			
			StringBuffer htmlString = new StringBuffer();
			htmlString.append("<html>");
			htmlString.append("<body id='weekHtml' style='background-color: transparent; margin-left: 20px; margin-right: 20px; font-size: 17pt; color: #" + fontColorHex + ";'>");
			
			// The same email header block as the daily page, except that the value lines here
			// follow fontSizePx and so grow on tablets.
			if (versionForEmail) {
				//Add embryo image 250x250
				htmlString.append("<img src='" + BabyBumpGlobalConfig.baseURL + "images/babybump/embryo/embryo-week-" + week + ".jpg' width='250' height='250' />");
				
				String babySize = getBabySize(aActivity, week);
				String babyComparison = getBabyComparison(aActivity, week);
				String babyWeight = getBabyWeight(aActivity, week);
			
				htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-bottom: 5px;'>Baby Size</div>");
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + babySize + "</div>");
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + babyComparison + "</div>");
			
				htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-bottom: 5px;'>Baby Weight</div>");
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 5px;'>" + babyWeight + "</div>");
			}
			
			// Each section is a heading followed by a content div, styled either for email or as
			// an in-app bar. The order is Baby, Body, Activities, then Health Tip.
			if (versionForEmail) {
				htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>Baby</div>");
			} else {
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-right: 20px; margin-bottom: 5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>Baby</div>");
			}
			htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + babyHtmlString + "</div>");
			
			
			if (versionForEmail) {
				htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>Body</div>");
			} else {
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-bottom: 5px; margin-top: " + "5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>Body</div>");
			}
			htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + bodyHtmlString + "</div>");
			if (activityHtmlString != null) {
				
				if (versionForEmail) {
					htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>Activities this week</div>");
				} else {
					htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-bottom: 5px; margin-top: " + "5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>Activities this week</div>");
				}
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + activityHtmlString + "</div>");
			}
			if (healthTipHtmlString != null) {
				
				if (versionForEmail) {
					htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>Health Tip</div>");
				} else {
					htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-bottom: 5px; margin-top: 5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>Health Tip</div>");
				}
				htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + healthTipHtmlString + "</div>");
			}
			return htmlString.toString();
		} else {
			//2 weeks or ttc
			return loadWeeklyInfoHtmlTTC(aActivity, versionForEmail);
		}

	}

	/**
	 * Loads Trying to Conceive HTML
	 * @param aActivity
	 * @param versionForEmail
	 * @return
	 */
	public String loadWeeklyInfoHtmlTTC(Activity aActivity, boolean versionForEmail) {

		// ttc.txt is split on "@" into alternating title and body pieces. Indices 0 to 5 are read
		// below, so the file must yield at least six pieces, or an ArrayIndexOutOfBoundsException
		// is thrown.
		String[] ttcTextArray = FileUtils.fileAssetAsString(aActivity, "ttc.txt").split("@");

		String headerItemsFontSizePx = "19";
		String fontSizePx = "17";			
		if (ViewUtils.isNormalDensityTablet(aActivity)) {
			fontSizePx = "24";
			headerItemsFontSizePx = "28";
		}
		// This page uses fixed colours for both heading and text instead of the theme's action-bar
		// colour.
		String themeBgHex = "BA6E87";
		String fontColorHex = "3C3538";
		
		StringBuffer htmlString = new StringBuffer();
		htmlString.append("<html>");
		htmlString.append("<body id='weekHtml' style='background-color: transparent; margin-left: 20px; margin-right: 20px; font-size: 17pt; color: #" + fontColorHex + ";'>");
		
		
		// There are three title/body pairs, each rendered the same way: a heading styled for email
		// or in-app, then a body div.
		String title = ttcTextArray[0];
		String body = ttcTextArray[1];
		if (versionForEmail) {
			htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>" + title + "</div>");
		} else {
			htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-right: 20px; margin-bottom: 5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>" + title + "</div>");
		}
		htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + body + "</div>");
		
		title = ttcTextArray[2];
		body = ttcTextArray[3];
		if (versionForEmail) {
			htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>" + title + "</div>");
		} else {
			htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-right: 20px; margin-bottom: 5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>" + title + "</div>");
		}
		htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + body + "</div>");
		
		title = ttcTextArray[4];
		body = ttcTextArray[5];
		if (versionForEmail) {
			htmlString.append("<div style='font-family: Helvetica; font-size: " + headerItemsFontSizePx + "px; font-weight: bold; color: #" + themeBgHex + "; margin-top: 15px; margin-bottom: 5px;'>" + title + "</div>");
		} else {
			htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; background-color: #" + themeBgHex + "; color: white; padding-left: 10px; padding-right: 40px; margin-left: -20px; margin-right: 20px; margin-bottom: 5px; width: 100%; padding-top: 2px; padding-bottom: 2px;'>" + title + "</div>");
		}
		htmlString.append("<div style='font-family: Helvetica; font-size: " + fontSizePx + "px; color: #" + fontColorHex + "; margin-bottom: 10px;'>" + body + "</div>");
		
		return htmlString.toString();
		
	}
	
	/**
	 * Called only from the constructor. A leading "<" marks entries below the smallest listed
	 * figure, and both formatters handle those specially. Values such as ".13" lack a leading
	 * zero, which the formatters add before display.
	 */
	private void initProps() {
		
		props.put("baby-comparison-week-3","");
		props.put("baby-comparison-week-4","poppyseed");
		props.put("baby-comparison-week-5","appleseed");
		props.put("baby-comparison-week-6","small pea");
		props.put("baby-comparison-week-7","blueberry");
		props.put("baby-comparison-week-8","raspberry");
		props.put("baby-comparison-week-9","green olive");
		props.put("baby-comparison-week-10","prune");
		props.put("baby-comparison-week-11","lime");
		props.put("baby-comparison-week-12","plum");
		props.put("baby-comparison-week-13","peach");
		props.put("baby-comparison-week-14","lemon");
		props.put("baby-comparison-week-15","navel orange");
		props.put("baby-comparison-week-16","avocado");
		props.put("baby-comparison-week-17","onion");
		props.put("baby-comparison-week-18","sweet potato");
		props.put("baby-comparison-week-19","heirloom tomato");
		props.put("baby-comparison-week-20","small cantaloupe");
		props.put("baby-comparison-week-21","banana");
		props.put("baby-comparison-week-22","spaghetti squash");
		props.put("baby-comparison-week-23","large mango");
		props.put("baby-comparison-week-24","corn");
		props.put("baby-comparison-week-25","rutabaga");
		props.put("baby-comparison-week-26","hothouse cucumber");
		props.put("baby-comparison-week-27","cauliflower");
		props.put("baby-comparison-week-28","chinese cabbage");
		props.put("baby-comparison-week-29","butternut squash");
		props.put("baby-comparison-week-30","cabbage");
		props.put("baby-comparison-week-31","four navel oranges");
		props.put("baby-comparison-week-32","large jicama");
		props.put("baby-comparison-week-33","pineapple");
		props.put("baby-comparison-week-34","average cantaloupe");
		props.put("baby-comparison-week-35","honeydew melon");
		props.put("baby-comparison-week-36","crenshaw melon");
		props.put("baby-comparison-week-37","swiss chard");
		props.put("baby-comparison-week-38","leek");
		props.put("baby-comparison-week-39","mini watermelon");
		props.put("baby-comparison-week-40","small pumpkin");
		props.put("baby-comparison-week-41","pumpkin");
		
		// Sizes are bare numbers in inches with no unit text, because formatInch appends "in" or
		// converts them.
		props.put("baby-size-week-3","<.1");
		props.put("baby-size-week-4","<.1");
		props.put("baby-size-week-5",".13");
		props.put("baby-size-week-6",".25");
		props.put("baby-size-week-7",".51");
		props.put("baby-size-week-8",".63");
		props.put("baby-size-week-9",".9");
		props.put("baby-size-week-10","1.2");
		props.put("baby-size-week-11","1.6");
		props.put("baby-size-week-12","2.1");
		props.put("baby-size-week-13","2.9");
		props.put("baby-size-week-14","3.4");
		props.put("baby-size-week-15","4.0");
		props.put("baby-size-week-16","4.6");
		props.put("baby-size-week-17","5.1");
		props.put("baby-size-week-18","5.6");
		props.put("baby-size-week-19","6.0");
		props.put("baby-size-week-20","6.5");
		props.put("baby-size-week-21","10.5");
		props.put("baby-size-week-22","11");
		props.put("baby-size-week-23","11.5");
		props.put("baby-size-week-24","12.5");
		props.put("baby-size-week-25","13.5");
		props.put("baby-size-week-26","14");
		props.put("baby-size-week-27","14.5");
		props.put("baby-size-week-28","14.8");
		props.put("baby-size-week-29","15.25");
		props.put("baby-size-week-30","15.7");
		props.put("baby-size-week-31","16.25");
		props.put("baby-size-week-32","16.7");
		props.put("baby-size-week-33","17");
		props.put("baby-size-week-34","17.75");
		props.put("baby-size-week-35","18");
		props.put("baby-size-week-36","18.75");
		props.put("baby-size-week-37","19.25");
		props.put("baby-size-week-38","19.75");
		props.put("baby-size-week-39","20");
		props.put("baby-size-week-40","20");
		props.put("baby-size-week-41","20");
		
		// Each weight is a number, one space, then "oz" or "lb". formatPounds splits on that space
		// and reads the unit word, so this layout has to be kept.
		props.put("baby-weight-week-3","<.04 oz");
		props.put("baby-weight-week-4","<.04 oz");
		props.put("baby-weight-week-5","<.04 oz");
		props.put("baby-weight-week-6","<.04 oz");
		props.put("baby-weight-week-7","<.04 oz");
		props.put("baby-weight-week-8",".04 oz");
		props.put("baby-weight-week-9",".07 oz");
		props.put("baby-weight-week-10",".14 oz");
		props.put("baby-weight-week-11",".25 oz");
		props.put("baby-weight-week-12",".49 oz");
		props.put("baby-weight-week-13",".81 oz");
		props.put("baby-weight-week-14","1.5 oz");
		props.put("baby-weight-week-15","2.5 oz");
		props.put("baby-weight-week-16","3.5 oz");
		props.put("baby-weight-week-17","5.9 oz");
		props.put("baby-weight-week-18","6.7 oz");
		props.put("baby-weight-week-19","8.5 oz");
		props.put("baby-weight-week-20","10.6 oz");
		props.put("baby-weight-week-21","12.7 oz");
		props.put("baby-weight-week-22","1 lb");
		props.put("baby-weight-week-23","1.1 lb");
		props.put("baby-weight-week-24","1.25 lb");
		props.put("baby-weight-week-25","1.5 lb");
		props.put("baby-weight-week-26","1.75 lb");
		props.put("baby-weight-week-27","2 lb");
		props.put("baby-weight-week-28","2.25 lb");
		props.put("baby-weight-week-29","2.5 lb");
		props.put("baby-weight-week-30","2.75 lb");
		props.put("baby-weight-week-31","3.3 lb");
		props.put("baby-weight-week-32","3.75 lb");
		props.put("baby-weight-week-33","4.25 lb");
		props.put("baby-weight-week-34","4.75 lb");
		props.put("baby-weight-week-35","5.25 lb");
		props.put("baby-weight-week-36","5.75 lb");
		props.put("baby-weight-week-37","6.3 lb");
		props.put("baby-weight-week-38","6.8 lb");
		props.put("baby-weight-week-39","7.25 lb");
		props.put("baby-weight-week-40","7.5 lb");
		props.put("baby-weight-week-41","8 lb");
		
	}

	private String formatInch(Context context, String x) {
		
		// The comparison is case-sensitive, unlike the weight check, and any stored value other
		// than exactly "in" selects centimetres.
		String units = Preferences.get(context, "lengthUnits", "in");
		if(units.equals("in")) {
			units = "in";
		}else{
			units = "cm";
		}
		
		String s = "";
		// Entries starting with "<" keep their figure and only gain the unit word, so "<.1"
		// becomes "<.1 in" or "<.1 cm" without conversion.
		if(x.startsWith("<")) {
			s = x + " " + units;
		}else{
			// Prefixing "0" makes ".9" display as "0.9 in". It also gives the converted case a
			// normal number to parse.
			if(x.startsWith(".")) {
				x = "0" + x;
			}
			if(units.equals("in")) {
				s = x + " in";
			}else{
				// Float.parseFloat accepts the raw value and the factor converts inches to
				// centimetres. "#.#" keeps one decimal, e.g. "6.5" becomes 16.51 and then "16.5
				// cm", and ".9" becomes "0.9", then 2.286, then "2.3 cm".
				double nr = Float.parseFloat(x) * 2.54;
				DecimalFormat formatter = new DecimalFormat("#.#");
				s = formatter.format(nr) + " cm";
			}
		}
		
		
		return s;
	}
	
	private String formatPounds(Context context, String x) {
		
		// Any weight preference other than "lb", in any case, means metric.
		String units = Preferences.get(context, "weightUnits", "lb");
		if(units.toLowerCase(Locale.US).equals("lb")) {
			units = "lb";
		}else{
			units = "kg";
		}
		
		String s = "";
		if(units.equals("lb")) {
			// For pounds, the stored string is returned unchanged, so weeks up to 21 still show
			// ounces (e.g. "10.6 oz") and later weeks show "lb".
			s = x;
		}else{
			if(x.startsWith("<")) {
				// Every "<" entry becomes the fixed text "<1.1 g". The smallest listed figure, .04
				// oz, is about 0.04 × 28.35 ≈ 1.13 g.
				s = "<1.1 g";
			}else{
				
				if(x.startsWith(".")) {
					x = "0" + x;
				}
				// parts[0] is the number and parts[1] the unit word, relying on the single-space
				// layout in initProps.
				String[] parts = x.split(" ");
				double nr = Double.parseDouble(parts[0]);
							
				//Transform baby weight to grams
				if(parts[1].equals("oz")) {
					//Normal from oz to grams
					nr = nr*28.3495231;
				}else{
					//From lb to grams
					nr = nr*453.59237;
				}
				
				// Values under 400 g show in grams with one decimal: "12.7 oz" → 360.04 g → "360
				// g". Heavier values switch to kilograms: "2.5 lb" → 1133.98 g → "1.134 kg". The
				// switch therefore happens at week 22's "1 lb", about 453.6 g.
				if(nr < 400) {
					//Use Grams
					DecimalFormat formatter = new DecimalFormat("#.#");
					s = formatter.format(nr) + " g";
				}else{
					//Use KG
					nr = nr / 1000;
					DecimalFormat formatter = new DecimalFormat("#.###");
					s = formatter.format(nr) + " kg";
				}
				
			}
		}
		
		return s;
	}
	
	/**
	 * Get the drawable resource id for an embryo image for the given week (2 to 41)
	 * @param aWeek
	 * @return
	 */
	public static int getEmbryoDrawableResourceId(int aWeek) {
		
		// After clamping, every value from 3 to 41 has a case below, so the result is never left
		// at 0.
		if (aWeek < 3) {
			aWeek = 3;
		}
		if (aWeek > 41) {
			aWeek = 41;
		}
		
		int drawableId = 0;
		switch (aWeek) {
			case 3:
				drawableId = R.drawable.embryo_week_3;
				break;
			case 4:
				drawableId = R.drawable.embryo_week_4;
				break;
			case 5:
				drawableId = R.drawable.embryo_week_5;
				break;
			case 6:
				drawableId = R.drawable.embryo_week_6;
				break;
			case 7:
				drawableId = R.drawable.embryo_week_7;
				break;
			case 8:
				drawableId = R.drawable.embryo_week_8;
				break;
			case 9:
				drawableId = R.drawable.embryo_week_9;
				break;
			case 10:
				drawableId = R.drawable.embryo_week_10;
				break;
			case 11:
				drawableId = R.drawable.embryo_week_11;
				break;
			case 12:
				drawableId = R.drawable.embryo_week_12;
				break;
			case 13:
				drawableId = R.drawable.embryo_week_13;
				break;
			case 14:
				drawableId = R.drawable.embryo_week_14;
				break;
			case 15:
				drawableId = R.drawable.embryo_week_15;
				break;
			case 16:
				drawableId = R.drawable.embryo_week_16;
				break;
			case 17:
				drawableId = R.drawable.embryo_week_17;
				break;
			case 18:
				drawableId = R.drawable.embryo_week_18;
				break;
			case 19:
				drawableId = R.drawable.embryo_week_19;
				break;
			case 20:
				drawableId = R.drawable.embryo_week_20;
				break;
			case 21:
				drawableId = R.drawable.embryo_week_21;
				break;
			case 22:
				drawableId = R.drawable.embryo_week_22;
				break;
			case 23:
				drawableId = R.drawable.embryo_week_23;
				break;
			case 24:
				drawableId = R.drawable.embryo_week_24;
				break;
			case 25:
				drawableId = R.drawable.embryo_week_25;
				break;
			case 26:
				drawableId = R.drawable.embryo_week_26;
				break;
			case 27:
				drawableId = R.drawable.embryo_week_27;
				break;
			case 28:
				drawableId = R.drawable.embryo_week_28;
				break;
			case 29:
				drawableId = R.drawable.embryo_week_29;
				break;
			case 30:
				drawableId = R.drawable.embryo_week_30;
				break;
			case 31:
				drawableId = R.drawable.embryo_week_31;
				break;
			case 32:
				drawableId = R.drawable.embryo_week_32;
				break;
			case 33:
				drawableId = R.drawable.embryo_week_33;
				break;
			case 34:
				drawableId = R.drawable.embryo_week_34;
				break;
			case 35:
				drawableId = R.drawable.embryo_week_35;
				break;
			case 36:
				drawableId = R.drawable.embryo_week_36;
				break;
			case 37:
				drawableId = R.drawable.embryo_week_37;
				break;
			case 38:
				drawableId = R.drawable.embryo_week_38;
				break;
			case 39:
				drawableId = R.drawable.embryo_week_39;
				break;
			case 40:
				drawableId = R.drawable.embryo_week_40;
				break;
			case 41:
				drawableId = R.drawable.embryo_week_41;
				break;
		}
		
		return drawableId;
		
	}
	
	/**
	 * Get the drawable resource id for a body image for the given week (2 to 41)
	 * Week 41 returns the week 40 image
	 * 
	 * @param aWeek
	 * @return
	 */
	public static int getBodyDrawableResourceId(int aWeek) {
		
		// This range starts at week 2 because a week-2 image exists. Week 41 has no image of its
		// own and reuses the week 40 one.
		if (aWeek < 2) {
			aWeek = 2;
		}
		if (aWeek > 41) {
			aWeek = 41;
		}
		
		int drawableId = 0;
		switch (aWeek) {
			case 2:
				drawableId = R.drawable.week2;
				break;
			case 3:
				drawableId = R.drawable.week3;
				break;
			case 4:
				drawableId = R.drawable.week4;
				break;
			case 5:
				drawableId = R.drawable.week5;
				break;
			case 6:
				drawableId = R.drawable.week6;
				break;
			case 7:
				drawableId = R.drawable.week7;
				break;
			case 8:
				drawableId = R.drawable.week8;
				break;
			case 9:
				drawableId = R.drawable.week9;
				break;
			case 10:
				drawableId = R.drawable.week10;
				break;
			case 11:
				drawableId = R.drawable.week11;
				break;
			case 12:
				drawableId = R.drawable.week12;
				break;
			case 13:
				drawableId = R.drawable.week13;
				break;
			case 14:
				drawableId = R.drawable.week14;
				break;
			case 15:
				drawableId = R.drawable.week15;
				break;
			case 16:
				drawableId = R.drawable.week16;
				break;
			case 17:
				drawableId = R.drawable.week17;
				break;
			case 18:
				drawableId = R.drawable.week18;
				break;
			case 19:
				drawableId = R.drawable.week19;
				break;
			case 20:
				drawableId = R.drawable.week20;
				break;
			case 21:
				drawableId = R.drawable.week21;
				break;
			case 22:
				drawableId = R.drawable.week22;
				break;
			case 23:
				drawableId = R.drawable.week23;
				break;
			case 24:
				drawableId = R.drawable.week24;
				break;
			case 25:
				drawableId = R.drawable.week25;
				break;
			case 26:
				drawableId = R.drawable.week26;
				break;
			case 27:
				drawableId = R.drawable.week27;
				break;
			case 28:
				drawableId = R.drawable.week28;
				break;
			case 29:
				drawableId = R.drawable.week29;
				break;
			case 30:
				drawableId = R.drawable.week30;
				break;
			case 31:
				drawableId = R.drawable.week31;
				break;
			case 32:
				drawableId = R.drawable.week32;
				break;
			case 33:
				drawableId = R.drawable.week33;
				break;
			case 34:
				drawableId = R.drawable.week34;
				break;
			case 35:
				drawableId = R.drawable.week35;
				break;
			case 36:
				drawableId = R.drawable.week36;
				break;
			case 37:
				drawableId = R.drawable.week37;
				break;
			case 38:
				drawableId = R.drawable.week38;
				break;
			case 39:
				drawableId = R.drawable.week39;
				break;
			case 40:
				drawableId = R.drawable.week40;
				break;
			case 41:
				drawableId = R.drawable.week40;
				break;
		}
		
		return drawableId;
		
	}
	
	/**
	 * Returns activities and Health Tip for week.  Info is returned in a HashMap with keys
	 * "activities" and "health".
	 * 
	 * @param aActivity
	 * @param aWeek
	 * @return
	 */
	public Map<String, String> parseHealthAndActivitiesForWeek(Activity aActivity, int aWeek) {
		
		Map<String, String> weekDict;
		
		// Weeks outside 3 to 40 skip the file entirely and get an empty map.
		if (aWeek >= 3 && aWeek <= 40) {
			try {
				
				String wholeWeeksString = FileUtils.fileAssetAsString(aActivity, "weekly_health_activities.txt");
				// A week's block runs from "Week N" to "Week N+1", or to the end of the text for
				// week 40. If a header is missing, indexOf gives -1 and substring throws, and the
				// catch below turns that into an empty map.
				int weekBeginIndex = wholeWeeksString.indexOf("Week " + aWeek);
				int weekEndIndex;
				if (aWeek < 40) {
					weekEndIndex = wholeWeeksString.indexOf("Week " + (aWeek + 1));
				} else {
					//Last one
					weekEndIndex = wholeWeeksString.length();
				}
				String weeksString = wholeWeeksString.substring(weekBeginIndex, weekEndIndex);
				
				//Now split the week by keys
				String healthTipKey = "Health Tip";
				int healthTipBeginIndex = weeksString.indexOf(healthTipKey);
				int healthStringBeginIndex = -1;
				if (healthTipBeginIndex != -1) {
					// The health text starts right after the key, so the words "Health Tip" are
					// not part of the value.
					healthStringBeginIndex = healthTipBeginIndex + healthTipKey.length();
				}
				
				String activitiesKey = "Activities this week";
				int activitiesBeginIndex = weeksString.indexOf(activitiesKey);
				int activitiesStringBeginIndex = activitiesBeginIndex + activitiesKey.length();
				
				// The activities text is taken from after its key up to the health key, so within
				// a week the file must list activities before the health tip.
				if (healthTipBeginIndex != -1 && activitiesBeginIndex != -1) {
					String activitiesString = weeksString.substring(activitiesStringBeginIndex, healthTipBeginIndex);
					if (activitiesString.endsWith("\n")) {
						activitiesString = activitiesString.substring(0, activitiesString.length() - 2);
					}
					String healthString = weeksString.substring(healthStringBeginIndex);
					
					weekDict = new HashMap<String, String>();
					weekDict.put("activities", activitiesString);
					weekDict.put("health", healthString);
				} else {
					// When only the health key is present, the map holds just "health". Otherwise
					// the whole rest of the block after the activities key becomes "activities".
					if (healthTipBeginIndex != -1) {
						String healthString = weeksString.substring(healthStringBeginIndex);
						weekDict = new HashMap<String, String>();
						weekDict.put("health", healthString);
					} else {
						String activitiesString = weeksString.substring(activitiesStringBeginIndex);
						weekDict = new HashMap<String, String>();
						weekDict.put("activities", activitiesString);
					}
				}
				
				
			} catch (Exception e) {
				
				// Any exception here is logged and turned into an empty map, so callers see
				// missing keys rather than an exception.
				Log.e("WeeklyInfoUtils", e.getMessage(), e);
				weekDict = new HashMap<String, String>();
			}
		} else {
			weekDict = new HashMap<String, String>();
		}

		return weekDict;
	}
	
	/**
	 * Returns sharing HTML for a specific day and week.
	 * 
	 * @param aActivity
	 * @param aDay
	 * @param aWeek
	 * @return
	 * @throws Exception
	 */
	public static String getShareHtml(Activity aActivity, int aDay, int aWeek) throws Exception {
		// A fresh instance is needed because the getters read the instance's table. The daily text
		// is loaded only to fill the title/body list, and its HTML return value is ignored.
		WeeklyInfoUtils weeklyInfoUtils = new WeeklyInfoUtils();
		String size = weeklyInfoUtils.getBabySize(aActivity, aWeek);
		String comp = weeklyInfoUtils.getBabyComparison(aActivity, aWeek);

		String weight = weeklyInfoUtils.getBabyWeight(aActivity, aWeek);
		List<String> info = new ArrayList<String>(2);
		weeklyInfoUtils.loadDailyInfoHtml(aActivity, aDay, aWeek, false, info, false);
		// Fewer than two entries means the day header was not found or its section had no newline
		// after the title.
		if (info.size() < 2) {
			throw new Exception("Daily info missing for week/day " + aWeek + " " + aDay);
		}
		String format = FileUtils.fileAssetAsString(aActivity, "share_email_light.html");
		// The template is a String.format pattern that receives five string arguments in order:
		// size, comparison, weight, day title and day body.
		String formattedShare = String.format(format, size, comp, weight, info.get(0), info.get(1));
		return formattedShare;			
	}
	
	/**
	 * Returns weekly Week Image URL for passed in week.
	 * 
	 * @param aWeek
	 * @return
	 */
	public static String getWeeklyImageUrl(int aWeek) {
		// The week is inserted as given, without the clamping the other lookups apply.
		return String.format("http://app.example/images/babybump/weekly/week%d.jpg", aWeek);
	}
	
	
}
