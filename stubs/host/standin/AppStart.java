/*
 * Stand-in for the phone that runs the app: on Robolectric, with the web service stand-in running,
 * it launches the activity that the manifest declares as launcher, follows the screens it opens
 * at once, and prints what the screen shows (its texts and controls). Run by the README's start
 * command; its name keeps it out of the test run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
			Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			Activity activity;
			do {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				intent = shadowOf(activity).getNextStartedActivity();
			} while (activity.isFinishing() && intent != null && intent.getComponent() != null);
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		} finally {
			service.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup) || !id.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
