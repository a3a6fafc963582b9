package altezo.com.codewatch;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import altezo.com.codewatch.app.Constants;

/**
 * Turns raw touches into messages on the given handler, with the gesture in arg1:
 * Constants.SWIPE_LEFT right-to-left, SWIPE_RIGHT left-to-right, SWIPE_DOWN top-to-bottom,
 * SWIPE_UP bottom-to-top, SWIPE_CLICK click, SWIPE_LONG_CLICK long click.
 */
public class SwipeDetector implements View.OnTouchListener {

	private static final long LONG_CLICK_TIME = 3000;
	private Handler handler;
	private Context context;
	static final int MIN_DISTANCE = 25;
	private float downX, downY, upX, upY;
	private long startTime, elapseTime, timePassed;
	private boolean checkTime = false;
	private boolean longClick = false;
	/**
	 * Starts when the detector is built and restarts on every ACTION_DOWN. It ticks every 100 ms
	 * for LONG_CLICK_TIME, so a press held that long reaches the count on the last tick.
	 */
	private CountDownTimer MyTimer = new CountDownTimer(LONG_CLICK_TIME, 100) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			if (checkTime) {
				timePassed = timePassed + 100;
				// This exact-equality test relies on timePassed starting at 0 and growing in 100
				// ms steps. Resetting it lets a later count start over.
				if (timePassed == LONG_CLICK_TIME) {
					timePassed = 0;
					longClick = true;
					longClick();
				} else {
					longClick = false;
				}
			}
		}

		@Override
		public void onFinish() {
		}
	}.start();

	private View view;
	private boolean horizontalSwipe = false;
	private boolean verticalSwipe = false;
	private Vibrator vibe;

	public SwipeDetector(Context appContext, Handler uiHandler) {
		longClick = false;
		context = appContext;
		handler = uiHandler;
		vibe = (Vibrator) appContext
				.getSystemService(Context.VIBRATOR_SERVICE);

	}

	/**
	 * Posts nothing when no handler was given. Receivers read only arg1.
	 */
	private void postMessage(int swipeID) {
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = swipeID;
			handler.sendMessage(msg);
		}
	}

	public void onLeftToRightSwipe() {
		postMessage(Constants.SWIPE_RIGHT);

	}

	public void onRightToLeftSwipe() {
		postMessage(Constants.SWIPE_LEFT);

	}

	public void onTopToBottomSwipe() {
		postMessage(Constants.SWIPE_DOWN);

	}

	public void onBottomToTopSwipe() {
		postMessage(Constants.SWIPE_UP);

	}

	public void click() {
		postMessage(Constants.SWIPE_CLICK);
	}

	public void longClick() {
		postMessage(Constants.SWIPE_LONG_CLICK);
	}

	public boolean onTouch(View v, MotionEvent event) {

		view = v;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Reset the counter and cancel the running timer before restarting it so counts and
			// ticks from an earlier press do not carry over.
			timePassed = 0;
			checkTime = true;
			MyTimer.cancel();
			MyTimer.start();
			startTime = System.currentTimeMillis();
			// get x and y cords of where the touch was originally
			downX = event.getX();
			downY = event.getY();

			return true;
		}
		// If a long click has been flagged, the release posts nothing and falls through to return
		// false.
		case MotionEvent.ACTION_UP: {
			/*
			 * CHECK TIME to decide if Long Click or Not
			 */
			if (!longClick) {
				timePassed = 0;
				checkTime = false;
				elapseTime = System.currentTimeMillis() - startTime;
				upX = event.getX();
				upY = event.getY();

				// get the distance that the finger travelled
				float deltaX = downX - upX;
				// The deltas are down minus up, so a negative deltaX means the finger moved right
				// and a negative deltaY means it moved down. For example, a press at x 100
				// released at x 160 gives -60, a left-to-right swipe.
				float deltaY = downY - upY;

				/*
				 * Determine if the swipe was horizontal or vertical
				 */
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					horizontalSwipe = true;
					verticalSwipe = false;

				} else {
					horizontalSwipe = false;
					verticalSwipe = true;
				}

				// Equal deltas, including a tap with no movement, take the vertical branch.
				if (horizontalSwipe) {
					// if difference is > than minimum swipe distance
					if (Math.abs(deltaX) > MIN_DISTANCE) {
						// left to right swipe
						if (deltaX < 0) {
							onLeftToRightSwipe();
							return true;
						}
						// right to left swipe
						if (deltaX > 0) {
							onRightToLeftSwipe();
							return true;
						}
					} else {
						// Movement of MIN_DISTANCE pixels or less on the main axis counts as a
						// click. Returning false leaves the event to the view's own handling.
						click();
						return false;
					}

				} else if (verticalSwipe) {

					if (Math.abs(deltaY) > MIN_DISTANCE) {
						// top to bottom swipe
						if (deltaY < 0) {
							onTopToBottomSwipe();
							return true;
						}
						// bottom to top swipe
						if (deltaY > 0) {
							onBottomToTopSwipe();
							return true;
						}
					} else {
						click();
						return false;
					}

				}
			} // End OF IF
			return false;
		}
		}

		return false;
	}

}
