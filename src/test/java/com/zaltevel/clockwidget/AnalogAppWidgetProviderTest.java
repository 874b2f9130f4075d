/*
 * Runs the provider under Robolectric against a shadow widget manager. Settings are written with
 * WidgetConfigure's save methods before update or delete broadcasts are sent through onReceive.
 * The tests then check the inflated widget views and what the load methods return. The last test
 * pins edge cases of loading stored values and of theme numbers outside 1 to 4.
 */
package com.zaltevel.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AnalogAppWidgetProviderTest {

	Application app = RuntimeEnvironment.getApplication();
	AppWidgetManager manager = AppWidgetManager.getInstance(app);
	ShadowAppWidgetManager widgets = shadowOf(manager);

	/**
	 * Returns the drawable resource id the face ImageView was set from, as the shadow recorded it,
	 * so it can be compared with R.drawable ids.
	 */
	int shownFace(int appWidgetId) {
		ImageView face = widgets.getViewFor(appWidgetId).findViewById(R.id.widget_face);
		return shadowOf(face.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void systemUpdateRedrawsFromStoredSettings() {
		int id = widgets.createWidget(AnalogAppWidgetProvider.class, R.layout.widget);
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		WidgetConfigure.saveTitlePref(app, id, "Hall");
		WidgetConfigure.saveThemePref(app, id, 4);
		WidgetConfigure.saveLabelBoldPref(app, id, false);
		WidgetConfigure.saveShortcutPref(app, id, new Intent().setComponent(mail));

		// Sending the broadcast through onReceive lets AppWidgetProvider dispatch it to onUpdate
		// with the id array, as a system update would.
		new AnalogAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

		TextView label = widgets.getViewFor(id).findViewById(R.id.widget_label);
		assertEquals("Hall", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
		// No label setting was saved, so the label defaults to shown. Bold is false, so no
		// StyleSpan lies over the 4 characters of "Hall".
		assertEquals(0, ((Spanned) label.getText()).getSpans(0, 4, StyleSpan.class).length);
		// Theme 4 maps to index 3 of the face table.
		assertEquals(R.drawable.appwidget_analog_clock_preview_sense, shownFace(id));
		// Clicking the root fires the PendingIntent, and the shadow application records the
		// activity it starts.
		widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
		assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void removingWidgetClearsItsSettings() {
		// Ids 3 and 4 are never created as widgets; the settings only need the id number.
		WidgetConfigure.saveTitlePref(app, 3, "Hall");
		WidgetConfigure.saveLabelPref(app, 3, false);
		WidgetConfigure.saveThemePref(app, 3, 2);
		WidgetConfigure.saveLabelBoldPref(app, 3, false);
		WidgetConfigure.saveTitlePref(app, 4, "Porch");

		// AppWidgetProvider turns the single EXTRA_APPWIDGET_ID into a one-element array for
		// onDeleted.
		new AnalogAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));

		// After deletion every load returns its default: "Clock", shown, theme 1 and bold. Widget
		// 4's title is untouched, so deletion works per id.
		assertEquals("Clock", WidgetConfigure.loadTitlePref(app, 3));
		assertTrue(WidgetConfigure.loadLabelPref(app, 3));
		assertEquals(1, WidgetConfigure.loadThemePref(app, 3));
		assertTrue(WidgetConfigure.loadLabelBoldPref(app, 3));
		assertEquals("Porch", WidgetConfigure.loadTitlePref(app, 4));
	}

	@Test
	public void storedSettingsEdgeCases() {
		// A stored empty title stays empty; only a missing one gives the default label.
		WidgetConfigure.saveTitlePref(app, 1, "");
		assertEquals("", WidgetConfigure.loadTitlePref(app, 1));
		assertEquals("Clock", WidgetConfigure.loadTitlePref(app, 2));

		// Saving no shortcut keeps the earlier one; an unreadable one loads as none.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		WidgetConfigure.saveShortcutPref(app, 1, new Intent().setComponent(mail));
		WidgetConfigure.saveShortcutPref(app, 1, null);
		assertEquals(mail, WidgetConfigure.loadShortcutPref(app, 1).getComponent());
		// Writes a malformed intent URI straight into the preferences under widget 2's key,
		// bypassing saveShortcutPref.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("widgetShortcut2", "#Intent;action=broken").commit();
		assertNull(WidgetConfigure.loadShortcutPref(app, 2));

		// A theme number outside 1 to 4 looks like theme 1.
		int id = widgets.createWidget(AnalogAppWidgetProvider.class, R.layout.widget);
		// Calls updateAppWidget directly with theme 9 and no shortcut, skipping stored settings
		// altogether.
		AnalogAppWidgetProvider.updateAppWidget(app, manager, id, "Hall", true, 9, false, null);
		assertEquals(R.drawable.appwidget_analog_clock_preview_default, shownFace(id));
		assertEquals(R.drawable.appwidget_analog_clock_preview_default,
				shadowOf(WidgetConfigure.getThemeIcon(9, app)).getCreatedFromResId());
	}
}
