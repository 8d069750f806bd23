/*
 * Draws a weekly line chart of integer readings on a white background, with axes, tick labels, a
 * legend and, for weight, a shaded estimated-gain band. Layout is kept in density-independent
 * units and multiplied by the display density when drawn. setPoints stores the readings and reruns
 * initData, which picks layout constants by device class and derives the value range, label step
 * and spacings. onDraw then runs the draw helpers in a fixed order on the shared canvas field, and
 * pointToCoords turns a (week, value) pair into pixels from those derived fields. An empty series
 * is replaced by six sample points, and a flag marks them as sample data.
 */
package com.midevan.babybumpcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.midevan.babybumpcore.model.BMICategory;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.babybumpcore.util.WeightUtils;
import com.midevan.community.util.ViewUtils;

import java.util.Locale;

public class GraphView extends View {
	private Paint mAxisColor;			// Graph and main axis color
	private Paint mBackgroundColor;	// Background paint
	private Paint mPolyColor;			// Estimated range outline color
	private Paint mPolyColor2;		// Estimated range fill color
	/**
	 * Each Point holds a week number in x and a reading in y; mPoints2 is the array that every
	 * drawing and layout step reads.
	 */
	private Point[] mPoints = {new Point(0, 1), new Point(10,20)};
	private Point[] mPoints2 = mPoints;
	/**
	 * Width and height are only used to size the background rectangle.
	 */
	private int mWidth = 320; 
	private int mHeight = 320;
	/**
	 * The starting values 1000 and 0 are sentinels, so the first point scanned in initData
	 * replaces both.
	 */
	private int mMinY = 1000;
	private int mMaxY = 0;
	/**
	 * The plot's lower-left corner and its far ends, in unscaled units; screen y grows downward,
	 * so mMaxOriginY is the top and sits above mOriginY.
	 */
	private int mOriginX = 40;
	private int mOriginY = 280;
	private int mMaxOriginX = 310;
	private int mMaxOriginY = 30;
	/**
	 * Value difference between adjacent y-axis labels.
	 */
	private int mStep = 5;
	/**
	 * Unscaled vertical gap between adjacent y-axis labels.
	 */
	private int mIndicatorSpace = 10;
	/**
	 * Unscaled width of one week on the x axis.
	 */
	private int mWeekSpace = 10;
	/**
	 * Unscaled height of one value unit; pointToCoords uses it, while the y-axis labels use
	 * mIndicatorSpace.
	 */
	private double mHorizontalSpace = 0;
	/**
	 * Set at the start of each onDraw, so the draw helpers may only run inside onDraw.
	 */
	private Canvas mCanvas;
	/**
	 * Only type 0 draws the estimated band.
	 */
	private int mGraphType;
	public String friendlyGraphType = "Weight";
	/**
	 * Shown in the axis title; "kg" also makes the band's pound gains convert to kilograms.
	 */
	public String size = "lb";
	public boolean isShowingSampleData;
	public Bitmap bitmap;
	
	private Context mContext;
	private boolean mIsTablet;
	private boolean mIsMini;
	/**
	 * Display density, multiplying unscaled units to get pixels.
	 */
	private float mScale;
	
	public GraphView(Context context) {
		super(context);
		mContext = context;
		initData();
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
	}
	
	/**
	 * Resets every layout field before deriving new values, so repeated calls through setPoints
	 * start from the same defaults. The context must be an Activity, or the casts below throw
	 * ClassCastException.
	 */
	public void initData() {
		// Calculate density scale.
		mScale = getResources().getDisplayMetrics().density;
		isShowingSampleData = false;
		
		// Substitutes a sample series so the chart and band have something to show.
		if (mPoints2.length == 0)
		{
			Point[] points = {new Point(0, 57), new Point(7,59), new Point(15,64), new Point(20,65), new Point(30,75), new Point(39,75)};
			mPoints2 = points;
			isShowingSampleData = true;
		}
		
		mWidth = 320; 
		mHeight = 320;
		mMinY = 1000;
		mMaxY = 0;
		mOriginX = 40;
		mOriginY = 280;
		mMaxOriginX = 310;
		mMaxOriginY = 30;
		mStep = 5;
		mIndicatorSpace = 10;
		mWeekSpace = 10;
		mHorizontalSpace = 0;
		
		mIsTablet = ViewUtils.isNormalDensityTablet((Activity)mContext);
		mIsMini = ViewUtils.isQVGA((Activity)mContext);
		
		// Tablets get a larger plot, QVGA screens a smaller one with a default step of 10. In
		// every case the width and height are the screen width in dp, so the background is square.
		if(mIsTablet) {
			mWidth = (int) (getResources().getDisplayMetrics().widthPixels / mScale);
			mHeight = (int) (getResources().getDisplayMetrics().widthPixels / mScale);
			mOriginX = 60;
			mOriginY = 420;
			mMaxOriginX = 445;
			mMaxOriginY = 55;
			mIndicatorSpace = 15;
			mWeekSpace = 15;
		}else if(mIsMini) {
			mWidth = (int) (getResources().getDisplayMetrics().widthPixels / mScale);
			mHeight = (int) (getResources().getDisplayMetrics().widthPixels / mScale);
			mOriginX = 50;
			mOriginY = 210;
			mMaxOriginX = 270;
			mMaxOriginY = 22;
			mStep = 10;
			mIndicatorSpace = 7;
			mWeekSpace = 7;
		} else {
			mWidth = (int) (getResources().getDisplayMetrics().widthPixels / mScale);
			mHeight = (int) (getResources().getDisplayMetrics().widthPixels / mScale);
		}

		// Finds the lowest and highest reading.
		for (Point p : mPoints2) {
			if (p.y > mMaxY) {
				mMaxY = p.y;
			}
			if (p.y < mMinY) {
				mMinY = p.y;
			}
		}
		// Rounds the minimum down to a multiple of 5, then pads it by 5. For example, 57 becomes
		// 55 and then 50.
		if (mMinY % 5 != 0) {
			mMinY -= (mMinY % 5);
		}
		mMinY -=5;
		// Adds the remainder rather than rounding. Sample data: max 75 becomes 80, then grows by
		// (int)(57 / 3.5) = 16 to 96, then by 5 to 101.
		if (mMaxY % 10 != 0) {
			mMaxY += (mMaxY % 10);
		}
		if (mPoints2.length > 0)
		{
			mMaxY += (int)((double)mPoints2[0].y / 3.5);
		}
		mMaxY += 5;
		int delta = mMaxY - mMinY;
		// Keeps the last multiple of 5 that still gives more than 10 label intervals. For a range
		// of 120: step 5 gives 24, step 10 gives 12, step 15 gives 8 and stops, so mStep is 10. If
		// the range divided by 5 is 10 or less, the reset default stays.
		for (int i=5; i<1000 && (delta / i) > 10; i+= 5) {
			mStep = i;
		}
		
		int h = mOriginY - mMaxOriginY;
		int numIndicators = (mMaxY - mMinY) / mStep;
		if (mPoints2.length == 0)
			numIndicators = 2;
		// The extra 0.1 avoids division by zero when there are no intervals. Sample data on a
		// phone: h = 250 and 51 / 5 = 10 intervals, so the spacing is (int)(250 / 10.1) = 24.
		mIndicatorSpace = (int) (h / (numIndicators + 0.1));
		// Sample data: 250 / 51 is about 4.90 units per value unit.
		mHorizontalSpace = (double) h / (mMaxY - mMinY);
		
		if(mIsTablet) {
			// Spreads 40 weeks across the plot width; on a phone (310 - 40) / 40 = 6.
			mWeekSpace = (mMaxOriginX - mOriginX) / 40;
		}else {
			mWeekSpace = (mMaxOriginX - mOriginX) / 40;
		}
		
		
		if (mPoints2.length == 0)
		{
			mMaxY = 60;
			mMinY = 50; 
		}
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		mCanvas = canvas;
		
		initializeColors();
		drawWhiteBackground();
		drawEstimatedGraph();
		drawXAndYAxis();
		drawYAxisLabels();
		drawXAxisLabels();
		drawGraphPoints();
		drawGraphYourDataKey();
		drawEstDataKey();
		drawWeekNumberGraphTypeAxisLabels();
		drawSampleDataKeyLabel();
	}
	
	/**
	 * Paints are built once, on the first draw; the text size depends on mIsMini, which the
	 * constructor has already set.
	 */
	private void initializeColors() {
		if (mAxisColor==null) {
			mAxisColor = new Paint();
			mAxisColor.setColor(Color.rgb(170, 83, 107));

			// Draw both lines and shape outlines.
			mAxisColor.setStyle(Paint.Style.FILL_AND_STROKE);
			// Antialias lines.
			mAxisColor.setAntiAlias(true);
			if(mIsMini) {
				mAxisColor.setTextSize(13f);
			} else {
				mAxisColor.setTextSize(20f);
			}
			
			mBackgroundColor = new Paint();
			mBackgroundColor.setColor(Color.WHITE);
			mBackgroundColor.setStyle(Paint.Style.FILL);
				
			mPolyColor = new Paint();
			mPolyColor.setColor(Color.rgb(230, 183, 227));
			
			mPolyColor2 = new Paint();
			mPolyColor2.setColor(Color.argb(100, 230, 183, 227));
		}
	}
	
	private void drawWhiteBackground() {
		// Adding 0.5f before the int cast rounds a scaled value to the nearest pixel, as
		// throughout this class.
		mCanvas.drawRect(new Rect(0,0,(int) (mWidth*mScale+0.5f), (int) (mHeight*mScale+0.5f)), mBackgroundColor);
	}
	
	/**
	 * The y axis runs 5 units past mMaxOriginY.
	 */
	private void drawXAndYAxis() {
		// Draw y axis.
		this.thickLineVertical((int)(mOriginX*mScale+0.5f), (int)(mOriginY*mScale+0.5f), (int)(mOriginX*mScale+0.5f), (int)((mMaxOriginY-5)*mScale+0.5f), mAxisColor);
		// Draw x axis.
		this.thickLineHorizontal((int)(mOriginX*mScale+0.5f), (int)(mOriginY*mScale+0.5f), (int)(mMaxOriginX*mScale+0.5f), (int)(mOriginY*mScale+0.5f), mAxisColor);
	}
	
	/**
	 * Labels every 5 weeks from 0 to 40. Single-digit labels shift 5 units right to sit near the
	 * tick, and each label gets a tick at x + 7, or x + 11 on tablets.
	 */
	private void drawXAxisLabels() {

		int indicatorLineStep = 5;
		// Draw x axis labels
		for (int i=0; i<=40; i+=indicatorLineStep) {	
			int labelVerticalPosition = 0;
			if(mIsTablet) {
				labelVerticalPosition = 30;
			} else {
				labelVerticalPosition = 20;
			}
			
			int x = mOriginX + (i * mWeekSpace);
			if(i > 9) {
				mCanvas.drawText("" + i , (int)(x*mScale+0.5f), (int)((mOriginY+labelVerticalPosition)*mScale+0.5f), mAxisColor);
			} else {
				mCanvas.drawText("" + i , (int)((x+5)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition)*mScale+0.5f), mAxisColor);
			}
			
			if(mIsTablet) {
				this.thickLineVertical((int)((x+11)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition-34)*mScale+0.5f), (int)((x+11)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition-27)*mScale+0.5f), mAxisColor);
			} else {
				this.thickLineVertical((int)((x+7)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition-23)*mScale+0.5f), (int)((x+7)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition-15)*mScale+0.5f), mAxisColor);
			}
			
		}
		// Draw x axis label indicators
		for (int i=0; i<44; i++) {
			int labelVerticalPosition = 0;
			if(mIsTablet) {
				labelVerticalPosition = 30;
			} else {
				labelVerticalPosition = 20;
			}
			
			int x = mOriginX + (i * mWeekSpace);
			mCanvas.drawLine((int)((x+7)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition-23)*mScale+0.5f), (int)((x+7)*mScale+0.5f), (int)((mOriginY+labelVerticalPosition-15)*mScale+0.5f), mAxisColor);
		}
	}

	private void drawYAxisLabels() {
		// Draw y axis labels.
		for (int i=mMinY; i<= mMaxY; i+=mStep) {
			int labelHorizontalPosition = mOriginX - 27;
			if(mIsTablet) {
				labelHorizontalPosition -= 13;
			}
			int y = mOriginY - (i - mMinY) / mStep * mIndicatorSpace;					// Not 100% accurate.
			// Readings under 100 have fewer digits, so their labels move right.
			if (i < 100) {
				labelHorizontalPosition = mOriginX - 22;
				if(mIsTablet) {
					labelHorizontalPosition -= 11;
				}
			}
			
			if(mIsMini) {
				// The QVGA branch subtracts 1 instead of rounding the scaled x.
				mCanvas.drawText(i + "", (int)(labelHorizontalPosition*mScale-1f), (int)(y*mScale+0.5f), mAxisColor);
				this.thickLineHorizontal((int)((mOriginX-3)*mScale+0.5f), (int)((y-4)*mScale+0.5f), (int)((mOriginX+5)*mScale+0.5f), (int)((y-4)*mScale+0.5f), mAxisColor);
			} else {
				mCanvas.drawText(i + "", (int)(labelHorizontalPosition*mScale+0.5f), (int)(y*mScale+0.5f), mAxisColor);
				this.thickLineHorizontal((int)((mOriginX-3)*mScale+0.5f), (int)((y-4)*mScale+0.5f), (int)((mOriginX+5)*mScale+0.5f), (int)((y-4)*mScale+0.5f), mAxisColor);
			}
			
		}
		// Draw y axis label indicators
		for (int i=mMinY; i< mMaxY; i+=mStep) {
			int y = mOriginY - (i - mMinY) / mStep * mIndicatorSpace;					// Not 100% accurate.
			mCanvas.drawLine((int)((mOriginX-3)*mScale+0.5f), (int)((y-4-(mIndicatorSpace/2))*mScale+0.5f), (int)((mOriginX+5)*mScale+0.5f), (int)((y-4-(mIndicatorSpace/2))*mScale+0.5f), mAxisColor);
		}
	}
	
	private void drawEstimatedGraph() {
	
		// Starting weight and height come from stored preferences; sample mode fixes weight and
		// centimetres so the band still shows.
		String iw = Preferences.get(mContext, "initialWeight");
		String ii = Preferences.get(mContext, "initialInches");
		String ic = Preferences.get(mContext, "initialCentimeters");

		if (isShowingSampleData)
		{
			iw = "50";
			ic = "165";
		}
		
		boolean validWeight = true;
		boolean validLength = true;
		
		// A value of "0" counts the same as unset. Height is valid if either feet and inches or cm
		// is set.
		if (iw.matches("0(\\.0)?") || iw.length() == 0)
			validWeight = false;
		// An inch value of zero counts as unset only when the stored feet are also zero.
		if (ii.matches("0(\\.0)?") && DBManager.loadPrefs(mContext).getHeightFeet() == 0)
			ii = "";
		if (ic.matches("0(\\.0)?"))
			ic = "";
		if (ii.length() == 0 && ic.length() == 0)
			validLength = false;
		
		// Only show estimated range for weight tracker with initial weight set
		if (mPoints2.length > 0 && validWeight && validLength  && mGraphType == 0) {
		
			// The band starts at the first reading's height but at the origin's x, whatever week
			// that reading has.
			Point st = pointToCoords(mPoints2[0]);
			int bottomY = st.y;
			WeightUtils weightUtils = WeightUtils.getInstance();
			BMICategory bmiCategory = weightUtils.getBMICategory(mContext);
	
			// Pixel x positions of week 14 and week 44; their y is ignored.
			int tri1EndX = pointToCoords(new Point(14, 0)).x;
			int tri3EndX = pointToCoords(new Point(44, 0)).x;
			
			if (bmiCategory != null)
			{ 
				// Gains are added to the first recorded value, with low and high bounds for each
				// end. They are in pounds, so they are converted when the graph shows kg.
				float gainUnit = size.equals("kg") ? WeightUtils.convertLbToKg(1) : 1;
				int tri1EndLowGraphPoint = pointToCoords(new Point(0, (int) (mPoints2[0].y + bmiCategory.getTri1WeightGainLow() * gainUnit))).y;
				int tri1EndHighGraphPoint = pointToCoords(new Point(0, (int) (mPoints2[0].y + bmiCategory.getTri1WeightGainHigh() * gainUnit))).y;
				int tri3EndLowGraphPoint = pointToCoords(new Point(0, (int) (mPoints2[0].y + bmiCategory.getOverallWeightGainLow() * gainUnit))).y;
				int tri3EndHighGraphPoint = pointToCoords(new Point(0, (int) (mPoints2[0].y + bmiCategory.getOverallWeightGainHigh() * gainUnit))).y;
				
				// The outline goes origin, low at week 14, low at week 44, high at week 44, high
				// at week 14, then back, giving a fan that widens over time.
				Path polygonPath = new Path();
				polygonPath.moveTo((int)(mOriginX*mScale+0.5f), bottomY); 	// Lower left vertex
				polygonPath.lineTo(tri1EndX, tri1EndLowGraphPoint);			// bottom line tri 1 end
				// trimester change
				polygonPath.lineTo(tri3EndX, tri3EndLowGraphPoint);			// bottom line tri 3 end
	
				// Now go up to high line
				polygonPath.lineTo(tri3EndX, tri3EndHighGraphPoint);		// top line tri 3 end
				polygonPath.lineTo(tri1EndX, tri1EndHighGraphPoint);		// top line tri 1 end
	
				// Finally close back to lower left vertex
				polygonPath.lineTo((int)(mOriginX*mScale+0.5f), bottomY);	// Lower left vertex
				
				// Draw
				mCanvas.drawPath(polygonPath, mPolyColor2);
				// Sloped edges also use the horizontal thickener, which repeats each edge 1 pixel
				// lower.
				this.thickLineHorizontal((int)(mOriginX*mScale+0.5f),bottomY, tri1EndX, tri1EndLowGraphPoint, mPolyColor);
				this.thickLineHorizontal((int)(mOriginX*mScale+0.5f),bottomY, tri1EndX, tri1EndHighGraphPoint, mPolyColor);
				this.thickLineHorizontal(tri1EndX, tri1EndLowGraphPoint, tri3EndX, tri3EndLowGraphPoint, mPolyColor);
				this.thickLineHorizontal(tri1EndX, tri1EndHighGraphPoint, tri3EndX, tri3EndHighGraphPoint, mPolyColor);
	
			}
		}
	}
	
	/**
	 * Each reading gets a 5-pixel-radius dot, and every reading after the first is joined to the
	 * one before it.
	 */
	private void drawGraphPoints() {
		for (int i = 0; i < mPoints2.length; i++) {
			Point t = pointToCoords(mPoints2[i]);
			// The 7 dp shift, scaled like the ticks, lines up with the tick offset used for the week labels.
			int shift = (int)(7*mScale+0.5f);
			mCanvas.drawCircle(t.x + shift, t.y, 5f, mAxisColor);
			
			// The first point has no predecessor; the out-of-bounds access skips its segment.
			try {
				Point st = pointToCoords(mPoints2[i - 1]);
				
				int stx = t.x + shift;
				int sty = t.y;
				int endx = st.x + shift;
				int endy = st.y;
				
				// Each segment is a thin parallelogram, offset by 1 pixel diagonally, filled with
				// the axis paint.
				Path polygonPath = new Path();
				polygonPath.moveTo(stx-1, sty-1);
				polygonPath.lineTo(endx-1, endy-1);
				polygonPath.lineTo(endx+1, endy+1);
				polygonPath.lineTo(stx+1, sty+1);
				polygonPath.lineTo(stx-1, sty-1);
				mCanvas.drawPath(polygonPath, mAxisColor);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * A filled 20-unit legend square sits near the top left, with its caption to the right.
	 */
	private void drawGraphYourDataKey() {
		Path polygonPath = new Path();
		polygonPath.moveTo((int)((mOriginX + 15)*mScale+0.5f), (int)((mMaxOriginY + 5)*mScale+0.5f));
		polygonPath.lineTo((int)((mOriginX + 35)*mScale+0.5f), (int)((mMaxOriginY + 5)*mScale+0.5f));
		polygonPath.lineTo((int)((mOriginX + 35)*mScale+0.5f), (int)((mMaxOriginY + 25)*mScale+0.5f));
		polygonPath.lineTo((int)((mOriginX + 15)*mScale+0.5f), (int)((mMaxOriginY + 25)*mScale+0.5f));
		polygonPath.lineTo((int)((mOriginX + 15)*mScale+0.5f), (int)((mMaxOriginY + 5)*mScale+0.5f));
		mCanvas.drawPath(polygonPath, mAxisColor);
		mCanvas.drawText("Your " + friendlyGraphType, (int)((mOriginX + 40)*mScale+0.5f), (int)((mMaxOriginY + 20)*mScale+0.5f), mAxisColor);
	}
	
	private void drawEstDataKey() {
		// Shown only when the label text reads weight and some height is stored; unlike the band,
		// it checks neither the graph type nor the starting weight.
		if (mPoints2.length > 0 && friendlyGraphType.toLowerCase(Locale.US).trim().equals("weight") &&  (!Preferences.get(mContext, "initialInches", "0").matches("0(\\.0)?") || DBManager.loadPrefs(mContext).getHeightFeet() != 0 || !Preferences.get(mContext, "initialCentimeters", "0").matches("0(\\.0)?"))) {
			Path polygonPath = new Path();
			polygonPath.moveTo((int)((mOriginX + 15)*mScale+0.5f), (int)((mMaxOriginY + 35)*mScale+0.5f));
			polygonPath.lineTo((int)((mOriginX + 35)*mScale+0.5f), (int)((mMaxOriginY + 35)*mScale+0.5f));
			polygonPath.lineTo((int)((mOriginX + 35)*mScale+0.5f), (int)((mMaxOriginY + 55)*mScale+0.5f));
			polygonPath.lineTo((int)((mOriginX + 15)*mScale+0.5f), (int)((mMaxOriginY + 55)*mScale+0.5f));
			polygonPath.lineTo((int)((mOriginX + 15)*mScale+0.5f), (int)((mMaxOriginY + 35)*mScale+0.5f));
			mCanvas.drawPath(polygonPath, mPolyColor2);
			mCanvas.drawText("Est. " + friendlyGraphType + " Range", (int)((mOriginX + 40)*mScale+0.5f), (int)((mMaxOriginY + 50)*mScale+0.5f), mAxisColor);
		}
	}
	
	private void drawWeekNumberGraphTypeAxisLabels() {
		if(mIsTablet) {
			mCanvas.drawText("Week Number", (int) ((mOriginX+135)*mScale+0.5f), (int) ((mOriginY + 54)*mScale+0.5f), mAxisColor);
		} else {
			mCanvas.drawText("Week Number", (int) ((mOriginX+90)*mScale+0.5f), (int) ((mOriginY + 36)*mScale+0.5f), mAxisColor);
		}
		
		// The path runs bottom to top, so the axis title reads upward along the y axis.
		Path p = new Path();
		
		if(mIsTablet) {
			p.moveTo((int)((mOriginX - 45)*mScale+0.5f), (int)((mMaxOriginY+282)*mScale+0.5f));
			p.lineTo((int)((mOriginX - 45)*mScale+0.5f), (int)((mMaxOriginY+52)*mScale+0.5f));
		} else {
			p.moveTo((int)((mOriginX - 30)*mScale+0.5f), (int)((mMaxOriginY+155)*mScale+0.5f));
			p.lineTo((int)((mOriginX - 30)*mScale+0.5f), (int)((mMaxOriginY+35)*mScale+0.5f));
		}
		
		if(mIsTablet) {
			mCanvas.drawTextOnPath(friendlyGraphType + " (" + size + ")", p, 0, 4, mAxisColor);
		} else if (mIsMini) {
			mCanvas.drawTextOnPath(friendlyGraphType + " (" + size + ")", p, 0, 0, mAxisColor);
		} else {
			mCanvas.drawTextOnPath(friendlyGraphType + " (" + size + ")", p, 0, 2, mAxisColor);
		}
	}
	
	/**
	 * Places the sample notice above the plot area.
	 */
	private void drawSampleDataKeyLabel() {
		if (isShowingSampleData)
		{
			if(mIsTablet) {
				mCanvas.drawText("Sample data", (int) ((mOriginX+143)*mScale+0.5f), (int) ((mMaxOriginY-15)*mScale+0.5f), mAxisColor);
			} else if(mIsMini) {
				mCanvas.drawText("Sample data", (int) ((mOriginX+73)*mScale+0.5f), (int) ((mMaxOriginY-7)*mScale+0.5f), mAxisColor);
			}else {
				mCanvas.drawText("Sample data", (int) ((mOriginX+95)*mScale+0.5f), (int) ((mMaxOriginY-10)*mScale+0.5f), mAxisColor);
			}
			
		}
	}
	
	/**
	 * Thickens a line by drawing it again 1 pixel to the right.
	 */
	private void thickLineVertical(int stx, int sty, int endx, int endy, Paint p) {
		mCanvas.drawLine(stx, sty, endx, endy, p);
		mCanvas.drawLine(stx+1, sty, endx+1, endy, p);
	}
	
	/**
	 * Thickens a line by drawing it again 1 pixel lower.
	 */
	private void thickLineHorizontal(int stx, int sty, int endx, int endy, Paint p) {
		mCanvas.drawLine(stx, sty, endx, endy, p);
		mCanvas.drawLine(stx, sty+1, endx, endy+1, p);
	}
	
	/**
	 * Sample phone layout at density 2: (7, 59) gives x = 40 + 7 * 6 = 82 and y = (int)(280 - (59
	 * - 50 + 1) * 4.90) = 230, which scale to 164 and 460 pixels.
	 */
	private Point pointToCoords(Point p) {
		Point result = new Point();
		result.x = mOriginX + (p.x * mWeekSpace);
		result.y = (int) (mOriginY - (p.y - mMinY + 1) * mHorizontalSpace);
		
		result.x = (int) (result.x * mScale + 0.5f);
		result.y = (int) (result.y * mScale + 0.5f);
		
		return result;
	}
	
	/**
	 * Stored only; it takes effect on the next draw.
	 */
	public void setGraphType(int graphType) {
		mGraphType = graphType;
	}
	
	/**
	 * Keeps the given array reference and recomputes the layout; redrawing is left to the caller.
	 */
	public void setPoints(Point[] x) {
		mPoints = x;
		mPoints2 = x;
		this.initData();
	}
	/**
	 * Counts the sample points too when they were substituted, giving 6.
	 */
	public int getPointsNr() {
		return mPoints2.length;
	}

}
