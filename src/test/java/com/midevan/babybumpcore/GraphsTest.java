package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.babybumpcore.activity.settings.Measurements;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.babybumpcore.util.WeightUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Pre-pregnancy weight and height, the weight and waist graphs, and the BMI bands they draw. */
@RunWith(RobolectricTestRunner.class)
public class GraphsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	private void journal(Calendar day, double weight, double waist) {
		Journal j = Journal.find(app, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		j.setWeight(weight);
		j.setWeightUnits("Kg");
		j.setWaist(waist);
		j.setWaistUnits("cm");
		j.save(app);
	}

	@Test
	public void measurementsThenWeightAndWaistGraphs() {
		// The last period began twenty weeks ago; weights in weeks 10 and 20.
		Calendar lmp = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		lmp.add(Calendar.DATE, -140);
		Preferences.put(app, "datetype", "lmp");
		Preferences.put(app, "selecteddate", lmp.get(Calendar.DATE) + "-" + lmp.get(Calendar.MONTH) + "-" + lmp.get(Calendar.YEAR));
		Calendar week10 = (Calendar) lmp.clone();
		week10.add(Calendar.DATE, 71);
		journal(week10, 64, 80);
		journal(new GregorianCalendar(TimeZone.getTimeZone("GMT")), 68, 90);

		ActivityController<Graphs> gc = Robolectric.buildActivity(Graphs.class).setup();
		Graphs graphs = gc.get();
		GraphView graph = (GraphView) graphs.findViewById(R.id.graph);
		assertEquals(2, graph.getPointsNr());
		TextView top = (TextView) graphs.findViewById(R.id.topText);
		assertEquals("The weights that you entered in your journal are plotted below.", top.getText().toString());

		// No pre-pregnancy measurements yet: the button leads to them.
		View button = graphs.findViewById(R.id.prePregnancy);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(graphs).getNextStartedActivityForResult();
		assertEquals(123, forResult.requestCode);
		ActivityController<Measurements> mc = Robolectric.buildActivity(Measurements.class, forResult.intent).setup();
		Measurements m = mc.get();
		m.findViewById(R.id.weightKg).performClick();
		m.findViewById(R.id.lengthUnitsCm).performClick();
		((EditText) m.findViewById(R.id.initialWeight)).setText("60");
		((EditText) m.findViewById(R.id.initialCentimeters)).setText("165");
		mc.pause().stop().destroy();
		assertEquals(25f, WeightUtils.getInstance().getBMICategory(app).getOverallWeightGainLow(), 0f);

		shadowOf(graphs).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(3, graph.getPointsNr());
		// The band is drawn from the first point with the category's gains.
		graph.layout(0, 0, 480, 320);
		graph.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		// In kg the pound gains are converted: from 60 kg the band ends about 14 kg higher, not 32.
		graphs.onKgPicked(null);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		RectF band = new RectF();
		shadowOf(canvas).getDrawnPath(0).computeBounds(band, true);
		float perKg = (shadowOf(canvas).getDrawnCircle(0).centerY - shadowOf(canvas).getDrawnCircle(2).centerY) / 8;
		assertEquals(14, (band.bottom - band.top) / perKg, 1);

		// The waist graph, in centimetres.
		graphs.onWaistPicked(null);
		graphs.onCmPicked(null);
		assertEquals("The waists that you entered in your journal are plotted below.", top.getText().toString().trim());
		assertEquals("cm", graph.size);
		assertEquals(2, graph.getPointsNr());
	}

	@Test
	public void bmiCategoriesFromPrePregnancyWeightAndHeight() {
		WeightUtils w = WeightUtils.getInstance();
		Prefs p = DBManager.loadPrefs(app);
		p.setPrePregnancyWeight(130);
		p.setPrePregnancyWeightUnits("Lb");
		p.setLengthUnits("in");
		DBManager.updatePrefs(app, p);
		assertNull(w.getBMICategory(app));
		// 130 lb at 5 ft 5 in is a BMI of 21.6.
		p.setHeightFeet(5);
		p.setHeightInches(5);
		DBManager.updatePrefs(app, p);
		assertEquals(25f, w.getBMICategory(app).getOverallWeightGainLow(), 0f);
		// A BMI of exactly 25 starts the next band; 30 and over is the last.
		Preferences.put(app, "initialWeight", "" + 25f * 65 * 65 / 703f);
		assertEquals(15f, w.getBMICategory(app).getOverallWeightGainLow(), 0f);
		Preferences.put(app, "initialWeight", "200");
		assertEquals(11f, w.getBMICategory(app).getOverallWeightGainLow(), 0f);
		Preferences.put(app, "initialWeight", "90");
		assertEquals(28f, w.getBMICategory(app).getOverallWeightGainLow(), 0f);
		// Whole feet are a height: at 5 ft 0 in the graph gives the estimate and draws its band.
		Preferences.put(app, "initialInches", "0");
		Graphs graphs = Robolectric.buildActivity(Graphs.class).setup().get();
		assertEquals(View.GONE, graphs.findViewById(R.id.prePregnancy).getVisibility());
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		GraphView graph = (GraphView) graphs.findViewById(R.id.graph);
		graph.layout(0, 0, 480, 320);
		graph.draw(canvas);
		// The band and its key beside the weight line.
		assertEquals(3, shadowOf(canvas).getPathPaintHistoryCount());
	}
}
