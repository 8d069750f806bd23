/*
 * Custom View that plots values against pregnancy weeks 0 to 40 on a 320 by 320
 * density-independent layout, scaled to pixels by the screen density. setPoints stores the data
 * and calls initd, which derives the y range, label step and spacings. onDraw uses those fields to
 * draw the background, an optional estimated-range band, both axes with labels and ticks, the
 * points joined by lines, and a legend. pointToCoords maps a (week, value) point to pixels from
 * the same fields, so initd must run whenever the points change and before drawing. The line
 * helpers draw through a static canvas that onDraw sets first.
 */
package com.midevan.babybump;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.midevan.babybump.model.BMICategory;
import com.midevan.babybump.util.Preferences;
import com.midevan.babybump.util.WeightUtils;

public class GraphView extends View {
    
	/**
	 * Shared by every GraphView instance; it is valid only while onDraw runs, which assigns it
	 * before any helper is called.
	 */
	static Canvas canvas = null;
	Paint axisColor = null;
	Paint bgColor = null;
	Paint defColor = null;
	Paint defColor2 = null;
    private Point[] points = {
    		new Point(0, 1), new Point(10, 20)
    };
    
    /**
     * The array actually plotted and measured; initd swaps in sample points when it is empty.
     */
    private Point[] points2 = points;
    Bitmap bmp = null;
    Context context = null;
    float scale;
    
    /**
     * Layout values are in density-independent units: (oX, oY) is the axis origin, omX is the
     * right end of the x axis and omY is the top end of the y axis.
     */
    int W = 320;
    int H = 320;
    int minY = 1000;
    int maxY = 0;
    int oX = 40; //ox,oy starting point of axis
    int oY = 280;
    int omX = 310;
    int omY = 30;
    int step = 5;
    int graphType = 0;
    int indicatorSpace = 10;
    /**
     * Width of one week in units, (310 - 40) / 40 = 6 after integer division.
     */
    int weekSpace = 10;
    /**
     * Units per data value on the y axis.
     */
    double hSpace = 0;
    boolean sampleData = false;
    String unit = "Weight";
    String size = "lb";
    
    
    public GraphView(Context context) {
        super(context);
        this.context = context;
        initd();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initd();
    }

    /**
     * Resets all layout fields and then derives the y range from the plotted points. With the
     * sample data (values 57 to 75), minY becomes 50 and maxY becomes 101, giving a step of 5 and
     * an hSpace of 250 / 51, about 4.9.
     */
    public void initd() {
    	Log.d("GraphView", "initd");
    	
    	scale = getResources().getDisplayMetrics().density;
    	
    	sampleData = false;
    	
    	// An empty point set is replaced by six sample points and flagged so that onDraw
    	// substitutes sample preference values and labels the graph.
    	if (points2.length == 0) {
    		Point[] points3 = {
    				new Point(0, 57), new Point(7, 59), new Point(15, 64), new Point(20, 65), new Point(30, 75), new Point(39, 75)
    		};
    		points2 = points3;
    		sampleData = true;
    	}
    	
        W = 320;
        H = 320;
        minY = 1000;
        maxY = 0;
        oX = 40;
        oY = 280;
        omX = 310;
        omY = 30;
        step = 5;
        indicatorSpace = 10;
        weekSpace = 10;
        hSpace = 0;
        
        for (Point p : points2) {
        	if (p.y > maxY) maxY = p.y;
        	if (p.y < minY) minY = p.y;
        	Log.d("x/y", p.x + " / " + p.y);
        }
        // Floors minY to a multiple of 5 and then drops it 5 more; for example, 57 becomes 55 and
        // then 50.
        if (minY % 5 != 0) minY = minY - (minY % 5);
        minY = minY - 5;
        
        // Adds the remainder modulo 10, so 75 becomes 80.
        if (maxY % 10 != 0) maxY = maxY + (maxY % 10);
        
        if (points2.length > 0) {
        	// Adds headroom sized from the first point, whose value divided by 3.5 is truncated;
        	// 57 adds 16.
        	maxY += ((int)((double)points2[0].y / 3.5));
        }
        
        maxY = maxY + 5;
        
        int alpha = maxY - minY;
        
        // largest multiple of 5 that still gives more than 10 axis labels
        for (int i = 5; i < 1000; i+=5) {
        	if (alpha / i <= 10) {
        		break;
        	}
        	step = i;
        }
        
        int grH = oY - omY;
        int nrI = (maxY - minY) / step;
        if (points2.length == 0) nrI = 2; 
        indicatorSpace = (int)(grH / (nrI+0.1));
        
        hSpace = ((double) grH) / (maxY - minY);
        // The x axis is sized for 40 weeks.
        weekSpace = (omX - oX) / 40; //max 40 weeks
        
        if (points2.length == 0) { //fill with something
        	maxY = 60;
        	minY = 50;
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	
    	// Set first, because thickLineVertical and thickLineHorizontal draw through this static
    	// field.
    	GraphView.canvas = canvas;
    	Log.d("GraphView", "onDraw");
    	// The paints are created once and reused on later draws.
    	if (axisColor == null) {
	        axisColor = new Paint();
	        axisColor.setColor(Color.rgb(170, 83, 107));
	        axisColor.setStyle(Paint.Style.FILL_AND_STROKE);
	        axisColor.setAntiAlias(true);
	        axisColor.setTextSize(20);
	        
	        bgColor = new Paint();
	        bgColor.setColor(Color.WHITE);
	        bgColor.setStyle(Paint.Style.FILL);
	        
	        defColor = new Paint();
	        defColor.setColor(Color.rgb(230, 183, 227));
	        
	        defColor2 = new Paint();
	        defColor2.setColor(Color.argb(100, 230, 183, 227));
    	}
    	
    	
    	canvas.drawRect(new Rect(0, 0, (int)(W * scale + 0.5f), (int)(H * scale + 0.5f)), bgColor);
    	
    	
    	String iniW = Preferences.get(context, "initialWeight");
    	String iniI = Preferences.get(context, "initialInches");
    	String iniC = Preferences.get(context, "initialCentimeters");
    	// Sample data uses fixed weight and height values so that the estimate band can still be
    	// shown.
    	if (sampleData) {
    		iniW = "50";
    		iniC = "165";
    	}
    	boolean drawEstimate = true;
    	if (iniW.equals("0") || iniW.length() == 0)
    		drawEstimate = false;
    	if (iniI.equals("0"))
    		iniI = "";
    	if (iniC.equals("0"))
    		iniC = "";
    	// The band needs an initial weight and at least one height value; "0" counts as missing.
    	if (iniI.length() == 0 && iniC.length() == 0)
    		drawEstimate = false;
    	//do not draw estimate if info missing
    	
    	if (points2.length > 0 && drawEstimate && graphType == 0) {
    	
	    	// The band starts at the first point's pixel height at the y axis and widens through
	    	// week 14 to its right edge, placed at week 44.
	    	Point t = pointToCoords(points2[0]);
	    	int yOrigin = t.y;
	    	BMICategory bmiCategory = WeightUtils.getInstance().getBMICategory(context);
	    	
	    	
	    	int x14 = pointToCoords(new Point(14, 0)).x;
			int x40 = pointToCoords(new Point(44, 0)).x;
	    	
	    	
	    	if (bmiCategory != null) {
				
				// Each boundary is the first point's value plus a gain from the BMI category,
				// converted to pixel heights.
				int y14low  = pointToCoords(new Point(0, (int)(points2[0].y + bmiCategory.getTri1WeightGainLow()))).y;
				int y14high = pointToCoords(new Point(0, (int)(points2[0].y + bmiCategory.getTri1WeightGainHigh()))).y;
				int y40low  = pointToCoords(new Point(0, (int)(points2[0].y + bmiCategory.getOverallWeightGainLow()))).y;
				int y40high = pointToCoords(new Point(0, (int)(points2[0].y + bmiCategory.getOverallWeightGainHigh()))).y;

				// A closed polygon through the low and high boundaries, filled with the
				// translucent paint; the outline is drawn separately with the opaque paint.
				Path p = new Path();
				p.moveTo((int)(oX * scale + 0.5f), yOrigin);
				p.lineTo(x14, y14low);
				p.lineTo(x40, y40low);
				p.lineTo(x40, y40high);
				p.lineTo(x14, y14high);
				p.lineTo((int)(oX * scale + 0.5f), yOrigin);
				canvas.drawPath(p, defColor2);

				thickLineHorizontal((int)(oX * scale + 0.5f), yOrigin, x14, y14low,  defColor);
				thickLineHorizontal((int)(oX * scale + 0.5f), yOrigin, x14, y14high, defColor);
				thickLineHorizontal(x14, y14low, x40, y40low,  defColor);
				thickLineHorizontal(x14, y14high, x40, y40high, defColor);
			
				
				
			}
	    	
    	}
    	
    	
        thickLineVertical((int)(oX * scale + 0.5f), (int)(oY * scale + 0.5f), (int)(oX * scale + 0.5f), (int)((omY - 5) * scale + 0.5f), axisColor);
        thickLineHorizontal((int)(oX * scale + 0.5f), (int)(oY * scale + 0.5f), (int)(omX * scale + 0.5f), (int)(oY * scale + 0.5f), axisColor);
        
        int i;
        int x, y;
        
        Log.d("m,M,s", minY+"/"+maxY+"/"+step);
        for (i = minY; i <= maxY; i+=step) {
        	x = oX - 27;
        	y = oY - (int)((i - minY) * hSpace);
        	// Values below 100 have fewer digits, so their labels start 5 units further right.
        	if (i < 100) x = oX - 22;
        	canvas.drawText("" + i, (int)(x * scale + 0.5f), (int)(y * scale + 0.5f), axisColor);
        	thickLineHorizontal((int)((oX - 3) * scale + 0.5f), (int)((y - 4) * scale + 0.5f), (int)((oX + 5) * scale + 0.5f), (int)((y - 4) * scale + 0.5f), axisColor);
        }
        
        // Minor ticks sit halfway between labels, step * hSpace / 2 units higher.
        for (i = minY; i < maxY; i+=step) {
        	y = oY - (int)((i - minY) * hSpace);
        	canvas.drawLine((int)((oX - 3) * scale + 0.5f), (int)((y - 4 - step * hSpace / 2) * scale + 0.5f), (int)((oX + 5) * scale + 0.5f), (int)((y - 4 - step * hSpace / 2) * scale + 0.5f), axisColor);
        }
        
        //vertical markers
        final int s = 5;
        // Labels every 5 weeks from 0 to 40; single-digit labels move 5 units right to line up
        // with their tick at x + 7.
        for (i = 0; i <= 40; i+=s) {
        	y = oY + 20;
        	x = oX + weekSpace * i;
        	
        	if (i > 9)
        		canvas.drawText("" + i, (int)(x * scale + 0.5f), (int)(y * scale + 0.5f), axisColor);
        	else
        		canvas.drawText("" + i, (int)((x + 5) * scale + 0.5f), (int)(y * scale + 0.5f), axisColor);
        	thickLineVertical((int)((x + 7) * scale + 0.5f), (int)((y - 23) * scale + 0.5f), (int)((x + 7) * scale + 0.5f), (int)((y - 15) * scale + 0.5f), axisColor);
        }
        // One minor tick for each week from 0 to 43.
        for (i = 0; i < 40 + 4; i++) {
        	y = oY + 20;
        	x = oX + weekSpace * i;
        	canvas.drawLine((int)((x + 7) * scale + 0.5f), (int)((y - 23) * scale + 0.5f), (int)((x + 7) * scale + 0.5f), (int)((y - 15) * scale + 0.5f), axisColor);
        }
        
        for (i = 0; i < points2.length; i++) {
        	Point t = pointToCoords(points2[i]);
        	// Offset by 7 dp to sit on the week tick, which is drawn at x + 7.
        	canvas.drawCircle(t.x + (int)(7 * scale + 0.5f), t.y, 5, axisColor);
        
        	Point t2;
        	// For the first point, index -1 throws, so no connecting line is drawn; every later
        	// point is joined to the one before it.
        	try {
        		t2 = pointToCoords(points2[i - 1]);
        	} catch (Exception e) {
        		continue;
        	}
        	
        	int x1 = t.x + (int)(7 * scale + 0.5f);
        	int y1 = t.y;
        	int x2 = t2.x + (int)(7 * scale + 0.5f);
        	int y2 = t2.y;
        	
	        // The connecting line is filled as a thin strip offset by 1 pixel each way to make it
	        // thicker than a single-pixel line.
	        Path p = new Path();
			p.moveTo(x1 - 1, y1 - 1);
			p.lineTo(x2 - 1, y2 - 1);
			p.lineTo(x2 + 1, y2 + 1);
			p.lineTo(x1 + 1, y1 + 1);
			p.lineTo(x1 - 1, y1 - 1);
			canvas.drawPath(p, axisColor);
        }
        
        
        // Legend swatch for the plotted values, a 20-unit square at the top left.
        Path p = new Path();
		p.moveTo((int)((oX + 15) * scale + 0.5f), (int)((omY + 5) * scale + 0.5f));
		p.lineTo((int)((oX + 35) * scale + 0.5f), (int)((omY + 5) * scale + 0.5f));
		p.lineTo((int)((oX + 35) * scale + 0.5f), (int)((omY + 25) * scale + 0.5f));
		p.lineTo((int)((oX + 15) * scale + 0.5f), (int)((omY + 25) * scale + 0.5f));
        p.lineTo((int)((oX + 15) * scale + 0.5f), (int)((omY + 5) * scale + 0.5f));

        canvas.drawPath(p, axisColor);
        
        canvas.drawText("Your " + unit, (int)((oX + 40) * scale + 0.5f), (int)((omY + 20) * scale + 0.5f), axisColor);
        
        // The range legend appears only for the "weight" unit and only when a height preference is
        // set.
        if (points2.length > 0 && unit.toLowerCase().trim().equals("weight") && (!Preferences.get(context, "initialInches", "0").equals("0") || !Preferences.get(context, "initialCentimeters", "0").equals("0"))) {
        	Path p1 = new Path();
    		p1.moveTo((int)((oX + 15) * scale + 0.5f), (int)((omY + 35) * scale + 0.5f));
    		p1.lineTo((int)((oX + 35) * scale + 0.5f), (int)((omY + 35) * scale + 0.5f));
    		p1.lineTo((int)((oX + 35) * scale + 0.5f), (int)((omY + 55) * scale + 0.5f));
    		p1.lineTo((int)((oX + 15) * scale + 0.5f), (int)((omY + 55) * scale + 0.5f));
            p1.lineTo((int)((oX + 15) * scale + 0.5f), (int)((omY + 35) * scale + 0.5f));

            canvas.drawPath(p1, defColor2);
            canvas.drawText("Est. " + unit + " Range", (int)((oX + 40) * scale + 0.5f), (int)((omY + 50) * scale + 0.5f), axisColor);
        }
        
        canvas.drawText("Week Number", (int)((oX + 90) * scale + 0.5f), (int)((oY + 36) * scale + 0.5f), axisColor);
        
        // The path runs upward from omY + 155 to omY + 35, so the y-axis title reads from bottom
        // to top.
        Path p1 = new Path();
		p1.moveTo((int)((oX - 30) * scale + 0.5f), (int)((omY + 155) * scale + 0.5f));
        p1.lineTo((int)((oX - 30) * scale + 0.5f), (int)((omY + 35) * scale + 0.5f));
        canvas.drawTextOnPath(unit + " (" + size + ")", p1, 0, 0, axisColor);
        
        if (sampleData) {
        	canvas.drawText("Sample data", (int)((oX + 95) * scale + 0.5f), (int)((omY - 10) * scale + 0.5f), axisColor);
        }
    }
    
    private void thickLineVertical(int sx, int sy, int ex, int ey, Paint p) {
    	canvas.drawLine(sx, sy, ex, ey, p);
        canvas.drawLine(sx + 1, sy, ex + 1, ey, p);
    }
    
    private void thickLineHorizontal(int sx, int sy, int ex, int ey, Paint p) {
    	canvas.drawLine(sx, sy, ex, ey, p);
        canvas.drawLine(sx, sy + 1, ex, ey + 1, p);
    }
    
    /**
     * Maps a week to oX + week * weekSpace, and a value to oY minus (value - minY + 1) * hSpace,
     * then scales both to pixels with rounding. With the sample fields, (0, 57) gives (40, 240)
     * units, which becomes (80, 480) at density 2.
     */
    private Point pointToCoords(Point p) {
    	Point coords = new Point();
    	coords.x = oX + p.x*weekSpace;
    	coords.y = (int)(oY - (p.y - minY + 1) * hSpace);
    	
    	coords.x = (int)(coords.x * scale  + 0.5f); 
    	coords.y = (int)(coords.y * scale  + 0.5f);
    	
    	return coords;
    }
    
    /**
     * Only type 0 draws the estimated-range band.
     */
    public void setGraphType(int type) {
    	graphType = type;
    }
    
    /**
     * Rerunning initd recomputes the axis range and spacings for the new points.
     */
    public void setPoints(Point[] p) {
    	points = p;
    	points2 = p;
    	initd();
    }
    
    /**
     * Counts the plotted array, which becomes the six sample points when an empty set was given.
     */
    public int getPointsNr() {
    	return points2.length;
    }
   
}
