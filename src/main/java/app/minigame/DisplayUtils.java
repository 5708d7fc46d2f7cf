/*
 * Reads the default display's pixel metrics from an Activity and derives size figures from them:
 * width in pixels, diagonal in pixels by Pythagoras, and diagonal in inches by first converting
 * each side with its own axis density. Every method casts the given context to Activity, so any
 * other Context type throws ClassCastException.
 */
package app.minigame;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtils {

	
	/**
	 * 
	 * @param context an Activity
	 * @return screen diagonal in pixels
	 */
	public static double getDiagonalPixels(Context context)
	{
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;


		// Worked example: a 1080 by 1920 screen gives sqrt(1080² + 1920²), about 2202.9 pixels.
		return  Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
	}
	
	/**
	 * 
	 * @param context an Activity
	 * @return screen width in pixels
	 */
	public static double getScreenWidth(Context context)
	{
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		
		return  width;
	}
	
	/**
	 * 
	 * @param context an Activity
	 * @return screen diagonal in inches
	 */
	public static double getDiagonalInches(Context context)
	{
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		
		// This second metrics object is filled from the same default display, so its dpi values
		// belong to the same screen as the pixel counts above.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each side becomes inches through its own axis density before the two are combined, e.g.
		// 1080 px at an xdpi of 420 is about 2.57 inches.
		double x = Math.pow((double) widthPixels / dm.xdpi, 2);
		double y = Math.pow((double) heightPixels / dm.ydpi, 2);
		
		return  Math.sqrt(x+y);
	}

}
