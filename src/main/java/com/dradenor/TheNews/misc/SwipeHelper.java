package com.dradenor.TheNews.misc;

import android.content.Context;
import android.util.Log;

/*
 * 
 * Manages swipe detection for events
 * 
 */
public class SwipeHelper {

	public enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None // when no action was detected
	}

	/**
	 * Detection state and thresholds are static and shared by all callers.
	 */
	private static Action mSwipeDetected = Action.None;

	private static final int HORIZONTAL_MIN_DISTANCE_IN_DP = 48;
	private static final int VERTICAL_MIN_DISTANCE_IN_DP = 60;
	private static final String logTag = "SwipeDetector";

	private static int horizontalMinDistantion;
	private static int verticalMinDistantion;

	/**
	 * Must be called before detection; until then both thresholds are 0 and any movement counts as
	 * a swipe.
	 */
	public static void setMinDistantionsInPixels(Context c) {
	
	 // This Util method converts density independent pixels to pixels
		horizontalMinDistantion = GeneralTools.dipToPx(HORIZONTAL_MIN_DISTANCE_IN_DP, c);
		verticalMinDistantion = GeneralTools.dipToPx(VERTICAL_MIN_DISTANCE_IN_DP, c);

	}

	/**
	 * 
	 * @param downX
	 *            - ACTION_DOWN x coord
	 * @param downY
	 *            - ACTION_DOWN y coord
	 * @param upX
	 *            - ACTION_UP x coord
	 * @param upY
	 *            - ACTION_UP y coord
	 * @return the detected swipe action
	 */
	public static Action getCurrentSwipeAction(float downX, float downY,
			float upX, float upY) {

		// Deltas are down minus up, so a positive deltaX means the finger moved left.
		float deltaX = downX - upX;
		float deltaY = downY - upY;

		mSwipeDetected = Action.None;

		// Vertical movement is tested first and wins: a move of 100 px on both axes is reported as
		// vertical. Both thresholds are strict.
		if (Math.abs(deltaY) > verticalMinDistantion) {
			// top or down
			if (deltaY < 0) {
				Log.i(logTag, "Swipe Top to Bottom");
				mSwipeDetected = Action.TB;
			}
			if (deltaY > 0) {
				Log.i(logTag, "Swipe Bottom to Top");
				mSwipeDetected = Action.BT;
			}

		} else if (Math.abs(deltaX) > horizontalMinDistantion) {

			// left or right
			if (deltaX < 0) {
				Log.i(logTag, "Swipe Left to Right");
				mSwipeDetected = Action.LR;
			}
			if (deltaX > 0) {
				Log.i(logTag, "Swipe Right to Left");
				mSwipeDetected = Action.RL;
			}
		}
		return mSwipeDetected;
	}

}
