/*
 * Shows one pregnancy week's baby page: a thumbnail image, an HTML description from app assets,
 * and that week's size, comparison and weight. The week comes from the launching intent, or else
 * from the saved "week" preference, and is clamped to 3..41. The previous and next buttons move
 * one week by starting a fresh instance and finishing this one, so only one week page is open at a
 * time. Size and weight come from the props table filled by initProps and are converted according
 * to the length and weight unit preferences.
 */
package com.midevan.babybump;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.babybump.util.FileUtils;
import com.midevan.babybump.util.Preferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class BabyWeek extends BaseActivity {

	WebView image = null;
	WebView text = null;

	/**
	 * Keys have the form "baby-<kind>-week-<n>", for kinds comparison, size and weight. initProps
	 * fills every week from 3 to 41, so any clamped week finds all three values.
	 */
	HashMap<String, String> props = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.babyweek);
		
		// Must run before the lookups at the end of onCreate, which read props.
		initProps();
				
		// The fallback is parsed even when the extra is present, because Java evaluates arguments
		// first. The stored preference must therefore always be an integer string.
		int i = getIntent().getIntExtra("week", Integer.parseInt(Preferences.get(BabyWeek.this, "week", "3")));
		if (i < 3)
			i = 3;
		if (i > 41)
			i = 41;
		// Copied into a final local so the click listeners below can capture it.
		final int week = i;

		image = (WebView) findViewById(R.id.imagewk);
		text = (WebView) findViewById(R.id.textwk);
		// 0 is a fully transparent colour, so the layout background shows behind both web views.
		image.setBackgroundColor(0);
		text.setBackgroundColor(0);

		image.getSettings().setLoadsImagesAutomatically(true);
		// The image is wrapped in HTML with the asset root as base URL. For example, week 12 loads
		// weeks/12_week_thumb.png with a one-pixel black border.
		String imgData = "<img src=\"file:///android_asset/weeks/" + week + "_week_thumb.png"
				+ "\" style=\"border:1px solid black\">";
		image.loadDataWithBaseURL("file:///android_asset/", imgData, "text/html",
				"utf-8", "");
				
		// The asset fragment is wrapped in a full page whose transparent body and text colour
		// match the layout.
		String babyHtml = FileUtils.fileAssetAsString(this, "baby/baby-week" + week + ".html");			
		babyHtml =  "<html><body id='weekHtml' style='background-color: transparent; color: #3C3538;'>"+ babyHtml + "</body></html>";
		text.loadDataWithBaseURL(null, babyHtml, "text/html", "utf-8", null);
		
		if (week == 3) {
			((Button) findViewById(R.id.down)).setBackgroundResource(R.drawable.colb_inactive);
		}
		if (week == 41) {
			((Button) findViewById(R.id.up)).setBackgroundResource(R.drawable.colb_inactive);
		}

		// Each tap replaces this screen rather than stacking on top of it, so Back leaves the week
		// pages instead of stepping back through them.
		findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(BabyWeek.this, BabyWeek.class);
				i.putExtra("week", week - 1);
				startActivity(i);
				finish();
			}
		});
		findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(BabyWeek.this, BabyWeek.class);
				i.putExtra("week", week + 1);
				startActivity(i);
				finish();
			}
		});

		// At the bounds the listener is replaced with a no-op, so week 3 can't request week 2 and
		// week 41 can't request week 42. The inactive background marks the dead button.
		if (week == 3) {
			((Button) findViewById(R.id.down)).setBackgroundResource(R.drawable.colb_inactive);
			findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		if (week == 41) {
			((Button) findViewById(R.id.up)).setBackgroundResource(R.drawable.colb_inactive);
			findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Baby: Week " + week);

		TextView size = (TextView) findViewById(R.id.size);
		TextView sizeText = (TextView) findViewById(R.id.sizetext);
		TextView weight = (TextView) findViewById(R.id.weight);

		// Each value is looked up for the clamped week and passed through the unit formatters
		// below.
		size.setText(formatInch(props.get("baby-size-week-" + week)));
		sizeText.setText(props.get("baby-comparison-week-" + week));
		weight.setText(formatPounds(props.get("baby-weight-week-" + week)));
	}
	
	/**
	 * Size values are stored in inches. Values starting with "<" keep their number and only get
	 * the unit, so "<.1" becomes "<.1 cm" unconverted. Otherwise centimetres are inches times
	 * 2.54 at one decimal, e.g. "1.2" gives 3.048, shown as "3 cm".
	 */
	private String formatInch(String x) {
		String res = x;
		String unit = "cm";
		// Any stored lengthUnits other than "in" selects centimetres; with nothing stored, the
		// default keeps inches.
		if (Preferences.get(BabyWeek.this, "lengthUnits", "in").equals("in")) {
			unit = "in";
		}

		if (x.startsWith("<")) {
			res += " " + unit;
		} else {
			if (x.startsWith(".")) {
				x = "0" + x;
			}
			if (unit.equals("in")) {
				res = x + " in";
			} else { // Need to convert to CM from inches
				double nr = Float.parseFloat(x) * 2.54;
				NumberFormat formatter = new DecimalFormat("#.#");
				res = formatter.format(nr) + " cm";
			}
		}
		return res;
	}

	/**
	 * Weight strings carry their own unit, either "oz" or "lb". In pound mode the stored text is
	 * returned unchanged, so ounces stay ounces. In metric mode a "<" value becomes a fixed "<1.1
	 * g". Otherwise the number is multiplied by grams per unit, e.g. "10.6 oz" gives 300.505 g,
	 * shown as "300.5 g", and "2.25 lb" gives 1020.58 g, shown as "1.021 kg".
	 */
	private String formatPounds(String x) {
		String res = x;
		String unit = "kg";

		if (Preferences.get(BabyWeek.this, "weightUnits", "lb").equals("lb")) {
			unit = "lb";
		}

		if (unit.equals("lb")) {
			res = x;
		} else {
			if (x.startsWith("<")) {
				res = "<1.1 g";
			} else {
				if (x.startsWith(".")) {
					x = "0" + x;
				}
				// Expects a single space between the number and the unit. The second part picks
				// the factor, and anything other than "oz" is treated as pounds.
				String parts[] = x.split(" ");
				double nr = Double.parseDouble(parts[0]);
				if (parts[1].equals("oz")) {
					nr *= 28.3495231;
				} else { // lb
					nr *= 453.59237;
				}
				// 400 g is the switch point, so week 21's 12.7 oz (360 g) stays in grams while
				// week 22's 1 lb (453.6 g) is shown in kilograms.
				if (nr < 400) {
					NumberFormat formatter = new DecimalFormat("#.#");
					res = formatter.format(nr) + " g";
				} else {
					nr /= 1000;
					NumberFormat formatter = new DecimalFormat("#.###");
					res = formatter.format(nr) + " kg";
				}
			}
		}

		return res;
	}

	/**
	 * Fills props with three entries for each week from 3 to 41. Sizes are inch strings read by
	 * formatInch, and weights are number-plus-unit strings read by formatPounds, so any new
	 * entries must follow those formats.
	 */
	public void initProps() {
		props.put("baby-comparison-week-3", "");
		props.put("baby-comparison-week-4", "poppyseed");
		props.put("baby-comparison-week-5", "appleseed");
		props.put("baby-comparison-week-6", "small pea");
		props.put("baby-comparison-week-7", "blueberry");
		props.put("baby-comparison-week-8", "raspberry");
		props.put("baby-comparison-week-9", "green olive");
		props.put("baby-comparison-week-10", "prune");
		props.put("baby-comparison-week-11", "lime");
		props.put("baby-comparison-week-12", "plum");
		props.put("baby-comparison-week-13", "peach");
		props.put("baby-comparison-week-14", "lemon");
		props.put("baby-comparison-week-15", "navel orange");
		props.put("baby-comparison-week-16", "avocado");
		props.put("baby-comparison-week-17", "onion");
		props.put("baby-comparison-week-18", "sweet potato");
		props.put("baby-comparison-week-19", "heirloom tomato");
		props.put("baby-comparison-week-20", "small cantaloupe");
		props.put("baby-comparison-week-21", "banana");
		props.put("baby-comparison-week-22", "spaghetti squash");
		props.put("baby-comparison-week-23", "large mango");
		props.put("baby-comparison-week-24", "corn");
		props.put("baby-comparison-week-25", "rutabaga");
		props.put("baby-comparison-week-26", "hothouse cucumber");
		props.put("baby-comparison-week-27", "cauliflower");
		props.put("baby-comparison-week-28", "chinese cabbage");
		props.put("baby-comparison-week-29", "butternut squash");
		props.put("baby-comparison-week-30", "cabbage");
		props.put("baby-comparison-week-31", "four navel oranges");
		props.put("baby-comparison-week-32", "large jicama");
		props.put("baby-comparison-week-33", "pineapple");
		props.put("baby-comparison-week-34", "average cantaloupe");
		props.put("baby-comparison-week-35", "honeydew melon");
		props.put("baby-comparison-week-36", "crenshaw melon");
		props.put("baby-comparison-week-37", "swiss chard");
		props.put("baby-comparison-week-38", "leek");
		props.put("baby-comparison-week-39", "mini watermelon");
		props.put("baby-comparison-week-40", "small pumpkin");
		props.put("baby-comparison-week-41", "pumpkin");

		props.put("baby-size-week-3", "<.1");
		props.put("baby-size-week-4", "<.1");
		props.put("baby-size-week-5", ".13");
		props.put("baby-size-week-6", ".25");
		props.put("baby-size-week-7", ".51");
		props.put("baby-size-week-8", ".63");
		props.put("baby-size-week-9", ".9");
		props.put("baby-size-week-10", "1.2");
		props.put("baby-size-week-11", "1.6");
		props.put("baby-size-week-12", "2.1");
		props.put("baby-size-week-13", "2.9");
		props.put("baby-size-week-14", "3.4");
		props.put("baby-size-week-15", "4.0");
		props.put("baby-size-week-16", "4.6");
		props.put("baby-size-week-17", "5.1");
		props.put("baby-size-week-18", "5.6");
		props.put("baby-size-week-19", "6.0");
		props.put("baby-size-week-20", "6.5");
		props.put("baby-size-week-21", "10.5");
		props.put("baby-size-week-22", "11");
		props.put("baby-size-week-23", "11.5");
		props.put("baby-size-week-24", "12.5");
		props.put("baby-size-week-25", "13.5");
		props.put("baby-size-week-26", "14");
		props.put("baby-size-week-27", "14.5");
		props.put("baby-size-week-28", "14.8");
		props.put("baby-size-week-29", "15.25");
		props.put("baby-size-week-30", "15.7");
		props.put("baby-size-week-31", "16.25");
		props.put("baby-size-week-32", "16.7");
		props.put("baby-size-week-33", "17");
		props.put("baby-size-week-34", "17.75");
		props.put("baby-size-week-35", "18");
		props.put("baby-size-week-36", "18.75");
		props.put("baby-size-week-37", "19.25");
		props.put("baby-size-week-38", "19.75");
		props.put("baby-size-week-39", "20");
		props.put("baby-size-week-40", "20");
		props.put("baby-size-week-41", "20");

		props.put("baby-weight-week-3", "<.04 oz");
		props.put("baby-weight-week-4", "<.04 oz");
		props.put("baby-weight-week-5", "<.04 oz");
		props.put("baby-weight-week-6", "<.04 oz");
		props.put("baby-weight-week-7", "<.04 oz");
		props.put("baby-weight-week-8", ".04 oz");
		props.put("baby-weight-week-9", ".07 oz");
		props.put("baby-weight-week-10", ".14 oz");
		props.put("baby-weight-week-11", ".25 oz");
		props.put("baby-weight-week-12", ".49 oz");
		props.put("baby-weight-week-13", ".81 oz");
		props.put("baby-weight-week-14", "1.5 oz");
		props.put("baby-weight-week-15", "2.5 oz");
		props.put("baby-weight-week-16", "3.5 oz");
		props.put("baby-weight-week-17", "5.9 oz");
		props.put("baby-weight-week-18", "6.7 oz");
		props.put("baby-weight-week-19", "8.5 oz");
		props.put("baby-weight-week-20", "10.6 oz");
		props.put("baby-weight-week-21", "12.7 oz");
		props.put("baby-weight-week-22", "1 lb");
		props.put("baby-weight-week-23", "1.1 lb");
		props.put("baby-weight-week-24", "1.25 lb");
		props.put("baby-weight-week-25", "1.5 lb");
		props.put("baby-weight-week-26", "1.75 lb");
		props.put("baby-weight-week-27", "2 lb");
		props.put("baby-weight-week-28", "2.25 lb");
		props.put("baby-weight-week-29", "2.5 lb");
		props.put("baby-weight-week-30", "2.75 lb");
		props.put("baby-weight-week-31", "3.3 lb");
		props.put("baby-weight-week-32", "3.75 lb");
		props.put("baby-weight-week-33", "4.25 lb");
		props.put("baby-weight-week-34", "4.75 lb");
		props.put("baby-weight-week-35", "5.25 lb");
		props.put("baby-weight-week-36", "5.75 lb");
		props.put("baby-weight-week-37", "6.3 lb");
		props.put("baby-weight-week-38", "6.8 lb");
		props.put("baby-weight-week-39", "7.25 lb");
		props.put("baby-weight-week-40", "7.5 lb");
		props.put("baby-weight-week-41", "8 lb");
	}
}
