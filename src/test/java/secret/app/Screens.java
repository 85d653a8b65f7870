package secret.app;

import static org.junit.Assert.fail;

import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The server's replies arrive on other threads and reach the screens through the main looper. */
public class Screens {

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return;
			idle();
		}
		fail("waited 15 s in vain");
	}

	public static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Thread.sleep(50);
	}

	/** Scrolls to the last row (the pull footer follows it) and pulls the list up as a finger would. */
	public static void pullUp(PullToRefreshListView view) throws InterruptedException {
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 2);
		idle();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {300, 280, 290, 0, 0};
		for (int i = 0; i < actions.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
	}
}
