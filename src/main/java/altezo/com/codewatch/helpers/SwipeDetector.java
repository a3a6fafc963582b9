/*
 * Classifies each press on a view, from ACTION_DOWN to ACTION_UP, by the movement between the two
 * points, and hands the result to the handler. A 3000 ms CountDownTimer restarts on every press.
 * While checkTime is set, it adds 100 ms per tick and fires the long click itself, before the
 * finger lifts. The longClick flag is shared between the timer and onTouch. Once it is set, the
 * following release is not classified, and the next press clears it on its first tick.
 */
package altezo.com.codewatch.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import altezo.com.codewatch.app.Constants;

/**
 * Turns touches on a view into swipe, click and long-click events, posted to the handler as
 * msg.arg1 codes Constants.SWIPE_LEFT to SWIPE_LONG_CLICK.
 */
public class SwipeDetector implements View.OnTouchListener {
	/**
	 * Milliseconds a press must be held. It is compared against timePassed, which only grows in
	 * 100 ms steps.
	 */
	private static final long LONG_CLICK_TIME = 2000;
	/**
	 * Movement in pixels along the dominant axis that must be exceeded for a swipe. A movement of
	 * 25 or less counts as a click.
	 */
	static final int MIN_DISTANCE = 25;
	private boolean checkTime = false;
	private long timePassed;
	private float downX, downY, upX, upY;
	private View view;
	private Context context;
	private Vibrator vibe;
	private Handler handler;
	private boolean longClick = false;

	public SwipeDetector(Context pContext, Handler pHandler){

		longClick = false;
		context = pContext;
		handler = pHandler;
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	/**
	 * Created and started when the detector is built. Ticks before any press only log, because
	 * checkTime starts false.
	 */
	private CountDownTimer MyTimer = new CountDownTimer(3000, 100) {
		@Override
		public void onTick(long millisUntilFinished) {

			Log.v("1Watch","MyTimer tick = " + timePassed);
			if(checkTime){
				timePassed = timePassed + 100;
				Log.v("1Watch","checkTime = TRUE");
				// The long click fires on the 21st tick of a press (2100 ms > LONG_CLICK_TIME).
				// Counting then stops until the next press, so the release is not classified as
				// well.
				if(timePassed > LONG_CLICK_TIME){
					timePassed = 0;
					checkTime = false;
					longClick = true;
					longClick();
				} else {
					longClick = false;
				}
			} }
		@Override
		public void onFinish() { } }.start();
	private long startTime;private long elapseTime;
	private boolean horizontalSwipe = false;
	private boolean verticalSwipe = false;
	/**
	 * A fresh Message is built for each event. With a null handler, the event is dropped.
	 */
	private void postMessage(int swipeID){
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = swipeID;
			handler.sendMessage(msg);
		}
	}

	public void onLeftToRightSwipe(){
		postMessage(Constants.SWIPE_RIGHT);
	}

	public void onRightToLeftSwipe(){
		postMessage(Constants.SWIPE_LEFT);
	}

	public void onTopToBottomSwipe(){
		postMessage(Constants.SWIPE_DOWN);
	}

	public void onBottomToTopSwipe(){
		postMessage(Constants.SWIPE_UP);
	}

	public void click(){
		postMessage(Constants.SWIPE_CLICK);
	}
	public void longClick(){
		vibe.vibrate(100);
		postMessage(Constants.SWIPE_LONG_CLICK);
		longClick = true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		switch (event.getAction()) {
			case 	MotionEvent.ACTION_DOWN: {

				// Resets the count and restarts the timer, so each press gets its own 3000 ms
				// window. Returning true consumes the gesture, so the matching ACTION_UP reaches
				// this listener.
				timePassed = 0;
				checkTime = true;
				MyTimer.cancel();
				MyTimer.start();
				startTime = System.currentTimeMillis();
				downX = event.getX();
				downY = event.getY();
				return true;
			}
			case MotionEvent.ACTION_UP: {

				if (!longClick) {
				timePassed = 0;
				checkTime = false;
				elapseTime = System.currentTimeMillis() - startTime;
				upX = event.getX();
				upY = event.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
					// The larger movement picks the axis, and a tie goes vertical. Example: down
					// at (100,100) and up at (40,110) give deltaX 60 and deltaY -10, so the swipe
					// is horizontal; 60 > 25 with deltaX positive posts SWIPE_LEFT.
					if(Math.abs(deltaX) > Math.abs(deltaY)){
						horizontalSwipe = true;
						verticalSwipe = false;
					}else {
						horizontalSwipe = false;
						verticalSwipe = true;
					}

					if (horizontalSwipe) {
						if (Math.abs(deltaX) > MIN_DISTANCE) {
							if (deltaX < 0) {
								onLeftToRightSwipe();
								return true;
							}
							if (deltaX > 0) {
								onRightToLeftSwipe();
								return true;
							}
						} else {
							// Clicks return false, so the view can still handle the event itself.
							click();
							return false;
						}
					} else if(verticalSwipe){
							if (Math.abs(deltaY) > MIN_DISTANCE) {
								if (deltaY < 0) {
									onTopToBottomSwipe();
									return true;
								}
								if (deltaY > 0) {
									onBottomToTopSwipe();
									return true;
								}
							} else {
								click();
								return false; // We don't consume the event
							}
						}
					}
				}

			// Also reached from ACTION_UP when a long click already fired, so that release is
			// reported as not consumed.
			default: {
				return false;
			}
		}
	}
}
