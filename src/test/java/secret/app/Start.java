/*
 * A test entry that launches one chosen screen. System properties that start with extra. become
 * intent extras, and the screen property picks the class. Services the app asked to start are
 * created and started, then the view tree's texts are printed.
 */
package secret.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=Start -Dscreen=discover.AnswerActivity
 * -Dextra.NAME=VALUE ... Prints the texts that the screen shows, top to bottom, and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = new Intent();
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("extra.")) {
				String value = System.getProperty(name);
				// Values made only of digits go in as int extras, so -Dextra.friend_id=2 reads
				// back through getIntExtra as 2. A digit string too large for an int makes
				// parseInt throw.
				if (value.matches("\\d+"))
					intent.putExtra(name.substring(6), Integer.parseInt(value));
				else
					intent.putExtra(name.substring(6), value);
			}
		}
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("secret.app." + System.getProperty("screen", "discover.AnswerActivity"));
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		Intent service;
		// Robolectric only records startService calls. This loop runs each recorded service, such
		// as ChatService from SecretApp.onCreate, by hand.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
		// Twenty idle rounds of 100 ms of looper time plus 50 ms of sleep let network replies land
		// before printing.
		for (int i = 0; i < 20; i++)
			Screens.idle();
		print(activity.getWindow().getDecorView());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Walks the tree depth-first, so texts print in view order, and a hidden group hides its whole
	 * subtree.
	 */
	void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
