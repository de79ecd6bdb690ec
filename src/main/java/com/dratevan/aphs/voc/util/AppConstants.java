/*
 * Holds two shared static values and loads the app's custom fonts from the assets folder.
 */
package com.dratevan.aphs.voc.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;

/**
 * The class which holds application specific constants
 */
public class AppConstants {

	private Context context;
	public Bundle mAnimateBundle;
	public static String Call_List = "Call_List";
	public static int GO_TO_HOME = -2;
	private AssetManager assetManager;

	/**
	 * A failure in getAssets is only logged, which leaves assetManager null for the font getters.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public AppConstants(Context context) {
		try {
			assetManager = context.getAssets();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each getter reads its font file and builds a new Typeface on every call, so a caller that
	 * needs the font repeatedly should keep the result.
	 */
	public Typeface getRegularTypeFace() {
		return Typeface.createFromAsset(assetManager, "fonts/Soneri Type - AccordAltRegular.otf");
	}

	public Typeface getLightTypeFace() {
		return Typeface.createFromAsset(assetManager, "fonts/Soneri Type - AccordAltLight.otf");
	}

	public Typeface getBoldTypeFace() {
		return Typeface.createFromAsset(assetManager, "fonts/Soneri Type - AccordAltBold.otf");
	}

	public Typeface getExtraBoldTypeFace() {
		return Typeface.createFromAsset(assetManager, "fonts/Soneri Type - AccordAltExtraBold.otf");
	}

	public Typeface getMediumFace() {
		return Typeface.createFromAsset(assetManager, "fonts/Soneri Type - AccordAltMedium.otf");
	}

	public Typeface getThinFace() {
		return Typeface.createFromAsset(assetManager, "fonts/Soneri Type - AccordAltThin.otf");
	}

}
