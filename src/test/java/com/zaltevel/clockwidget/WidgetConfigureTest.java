/*
 * Drives the WidgetConfigure activity under Robolectric. Each test opens it with a configure
 * intent, works its controls, and checks the preview, the stored settings, the redrawn widget and
 * the activity result. The shortcut test also runs ActivityPickerActivity and feeds its result
 * back into the configure screen by hand. The tests read fields such as mWidgetLabel and tvLabel
 * directly.
 */
package com.zaltevel.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * setup() runs the activity through create, start and resume, so the screen has read the id
	 * and any stored settings before the test inspects it.
	 */
	WidgetConfigure open(int appWidgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
	}

	static int shownArt(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	// Bold as drawn: a bold typeface, or the fake bold TextView adds to one that has none.
	static boolean bold(TextView text) {
		Typeface face = text.getTypeface();
		return text.getPaint().isFakeBoldText()
				|| (face != null && (face.getStyle() & Typeface.BOLD) != 0);
	}

	/**
	 * Checks one opened screen as a whole. The field text must equal label; the preview label's
	 * visibility and the checkbox must agree with shown. The preview art must match art, and both
	 * the bold toggle and the preview's drawn boldness must equal bold.
	 */
	static void assertOpensWith(WidgetConfigure screen, String label, boolean shown, int art, boolean bold) {
		assertEquals(label, screen.mWidgetLabel.getText().toString());
		assertEquals(shown ? View.VISIBLE : View.GONE, screen.tvLabel.getVisibility());
		assertEquals(shown, screen.mLabelCheckBox.isChecked());
		assertEquals(art, shownArt(screen.findViewById(R.id.widget_icon)));
		assertEquals(bold, screen.mBoldToggleButton.isChecked());
		assertEquals(bold, bold(screen.tvLabel));
	}

	@Test
	public void opensWithDefaultOrStoredSettings() {
		// Nothing is stored for id 5, so this pins the defaults: "Clock", label shown, theme 1 art
		// and bold on.
		assertOpensWith(open(5), "Clock", true, R.drawable.appwidget_analog_clock_preview_default, true);

		WidgetConfigure.saveTitlePref(app, 6, "Desk");
		WidgetConfigure.saveLabelPref(app, 6, false);
		WidgetConfigure.saveThemePref(app, 6, 2);
		WidgetConfigure.saveLabelBoldPref(app, 6, false);
		assertOpensWith(open(6), "Desk", false, R.drawable.appwidget_analog_clock_preview_samsung, false);
	}

	@Test
	public void previewFollowsEachControl() {
		WidgetConfigure screen = open(5);
		// Setting the field's text alone updates the preview text.
		screen.mWidgetLabel.setText("Office");
		assertEquals("Office", screen.tvLabel.getText().toString());
		// Starting from the default checked state, one click hides the preview label. Likewise,
		// one click on the bold toggle turns bold off.
		screen.mLabelCheckBox.performClick();
		assertEquals(View.GONE, screen.tvLabel.getVisibility());
		screen.mBoldToggleButton.performClick();
		assertFalse(bold(screen.tvLabel));

		int[] buttons = { R.id.rb_Theme1, R.id.rb_Theme2, R.id.rb_Theme3, R.id.rb_Theme4 };
		int[] art = { R.drawable.appwidget_analog_clock_preview_default,
				R.drawable.appwidget_analog_clock_preview_samsung,
				R.drawable.appwidget_analog_clock_preview_minimal,
				R.drawable.appwidget_analog_clock_preview_sense };
		// The loop counts down so that the first click, on theme 4, moves away from the default
		// theme 1. The last click then proves that returning to theme 1 also updates the art.
		for (int i = 3; i >= 0; i--) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(art[i], shownArt(screen.findViewById(R.id.widget_icon)));
		}
	}

	@Test
	public void intentWithoutWidgetIdCancels() {
		// The intent has no EXTRA_APPWIDGET_ID, so the screen must finish at once with
		// RESULT_CANCELED.
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void saveStoresSettingsRedrawsWidgetAndReturnsId() {
		int id = widgets.createWidget(AnalogAppWidgetProvider.class, R.layout.widget);
		WidgetConfigure screen = open(id);
		screen.mWidgetLabel.setText("Kitchen");
		// The checkbox starts checked for a fresh id, so one click stores the label as hidden.
		// Bold is never touched and stays true.
		screen.mLabelCheckBox.performClick();
		screen.findViewById(R.id.rb_Theme3).performClick();
		screen.findViewById(R.id.btnWidgetSave).performClick();

		assertEquals("Kitchen", WidgetConfigure.loadTitlePref(app, id));
		assertFalse(WidgetConfigure.loadLabelPref(app, id));
		assertEquals(3, WidgetConfigure.loadThemePref(app, id));
		assertTrue(WidgetConfigure.loadLabelBoldPref(app, id));

		View widget = widgets.getViewFor(id);
		TextView label = widget.findViewById(R.id.widget_label);
		assertEquals("Kitchen", label.getText().toString());
		assertEquals(View.GONE, label.getVisibility());
		// "Kitchen" has 7 characters. One StyleSpan over them shows the bold setting reached the
		// widget, even though the label is GONE.
		assertEquals(1, ((Spanned) label.getText()).getSpans(0, 7, StyleSpan.class).length);
		assertEquals(R.drawable.appwidget_analog_clock_preview_minimal,
				shownArt(widget.findViewById(R.id.widget_face)));

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// -1 is only the fallback for a missing extra; the result must carry the widget's own id.
		assertEquals(id, shadowOf(screen).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void reopenedScreenSavesStoredThemeAndShortcut() {
		int id = widgets.createWidget(AnalogAppWidgetProvider.class, R.layout.widget);
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		WidgetConfigure.saveThemePref(app, id, 4);
		WidgetConfigure.saveShortcutPref(app, id, new Intent().setComponent(mail));
		// Saves without touching any control, so the stored theme 4 and the stored shortcut must
		// be written back as loaded, not reset.
		open(id).findViewById(R.id.btnWidgetSave).performClick();

		assertEquals(4, WidgetConfigure.loadThemePref(app, id));
		widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
		assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void pickedShortcutIsShownSavedAndStartedByTap() {
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		ActivityInfo info = new ActivityInfo();
		info.packageName = mail.getPackageName();
		info.name = mail.getClassName();
		info.nonLocalizedLabel = "Mail";
		// Registers an activity labelled Mail with a MAIN/LAUNCHER filter, so the picker's query
		// finds it.
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);

		int id = widgets.createWidget(AnalogAppWidgetProvider.class, R.layout.widget);
		WidgetConfigure screen = open(id);
		screen.mChooseShortcutButton.performClick();
		// The choose button must start the picker for a result. The recorded intent is then used
		// to build the picker.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ActivityPickerActivity.class.getName(), request.intent.getComponent().getClassName());

		ActivityPickerActivity picker =
				Robolectric.buildActivity(ActivityPickerActivity.class, request.intent).setup().get();
		// The row is looked up by label because other launcher activities may also be listed.
		int row = picker.mNames.indexOf("Mail");
		assertEquals("Mail", picker.getListAdapter().getItem(row));
		// performItemClick reaches onListItemClick with this position, which sets the result and
		// finishes the picker.
		picker.getListView().performItemClick(null, row, row);
		assertTrue(picker.isFinishing());
		// Passes the picker's result code and intent to the configure screen, as if the picker had
		// returned.
		shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertEquals("Mail", screen.tvShortcutLabel.getText().toString());

		// A cancelled second pick keeps the first choice.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		screen.findViewById(R.id.btnWidgetSave).performClick();
		assertEquals(mail, WidgetConfigure.loadShortcutPref(app, id).getComponent());

		widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(mail, started.getComponent());
		// The NEW_TASK flag the picker added survives storage and the PendingIntent.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
