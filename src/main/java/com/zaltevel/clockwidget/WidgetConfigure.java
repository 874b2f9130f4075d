/*
 * Sets up one home-screen clock widget instance: its label text, whether the label shows, bold or
 * normal label, one of four themes, and an app shortcut to launch. onCreate reads the widget id
 * from the launch intent, loads each stored setting into the controls and a live preview, and
 * attaches the listeners. The listeners keep the preview in step as the user edits, and the
 * shortcut button starts a picker whose answer arrives in onActivityResult. Save writes every
 * setting to the default SharedPreferences under keys that end in the widget id, hands the same
 * values to AnalogAppWidgetProvider.updateAppWidget, and returns RESULT_OK with the id.
 */
package com.zaltevel.clockwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URISyntaxException;

public class WidgetConfigure extends Activity {

	/**
	 * Request code given to startActivityForResult by the shortcut button and matched again in
	 * onActivityResult.
	 */
	private static final int PICK_CUSTOM_APP = 0;
	/**
	 * Each key is a prefix with the widget id appended, so widget 17's title is stored under
	 * "widgetTitle17" and every widget instance keeps separate settings in the one shared
	 * preference file.
	 */
	private static final String PREF_TITLE_KEY = "widgetTitle";
	private static final String PREF_LABEL_KEY = "widgetLabel";
	private static final String PREF_SHORTCUT_KEY = "widgetShortcut";
	private static final String PREF_THEME_KEY = "widgetTheme";
	private static final String PREF_LABEL_BOLD_KEY = "widgetLabelBold";
	
	static final String TAG = "WidgetConfigure";
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launch intent carries EXTRA_APPWIDGET_ID; every
	 * preference read and write in this activity is keyed by it.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Context mContext = this;
	EditText mWidgetLabel;
	TextView tvLabel;
	CheckBox mLabelCheckBox;
	TextView tvShortcutLabel;
	ToggleButton mBoldToggleButton;
	/**
	 * Starts as the stored shortcut, is replaced by a picker result, and is saved and sent to the
	 * widget on Save; it can be null when nothing was ever picked or stored.
	 */
	Intent mShortcutIntent;
	ImageButton mChooseShortcutButton;
	/**
	 * Loaded from assets in onCreate and used only for the bold label preview.
	 */
	Typeface fontGEL;
	RadioButton rbTheme1;
	RadioButton rbTheme2;
	RadioButton rbTheme3;
	RadioButton rbTheme4;
	RadioButton rbTheme5;
	RadioButton rbTheme6;
	
	// listen for changes to the label preview
	TextWatcher etLabelTextChangedListener = new TextWatcher(){
		 public void afterTextChanged(Editable s) {
			 // This watcher is added only after onCreate sets the stored title, so that first
			 // setText does not pass through here.
			 tvLabel.setText(s);
		 }
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	 };
	 
	 // listen for save button click
	 View.OnClickListener btnSaveOnClickListener = new View.OnClickListener(){
	     public void onClick(View v) {

	    	 // save title
	    	 Context context = WidgetConfigure.this;
	    	 // The text is saved even when the label checkbox is off, so turning the label back on
	    	 // later restores it.
	    	 String widgetLabel = mWidgetLabel.getText().toString();
	         saveTitlePref(context, mAppWidgetId, widgetLabel);

	         // store if checkbox checked
	    	 boolean boolShowLabel = mLabelCheckBox.isChecked();
		     if (boolShowLabel) { saveLabelPref (context,mAppWidgetId, true); }
		     else { saveLabelPref (context,mAppWidgetId, false); }
		     
		     // store theme choice
		     int theme_selected = 1;
		     // If no theme button is checked, getCheckedRadioButtonId returns -1, the switch falls
		     // to default, and theme 1 is saved.
		     RadioGroup rgTheme = findViewById(R.id.rgTheme);
		     // check which radiobutton was pressed
		     switch(rgTheme.getCheckedRadioButtonId())
		     {
		         case R.id.rb_Theme1:
		        	 theme_selected = 1;
		             break;

		         case R.id.rb_Theme2:
		        	 theme_selected = 2;
		             break;
		             
		         case R.id.rb_Theme3:
		        	 theme_selected = 3;
		             break;
		        
		         case R.id.rb_Theme4:
		        	 theme_selected = 4;
		             break;	             
		      default:
		    	  break;
		     }		     
		     saveThemePref (context,mAppWidgetId, theme_selected);
		     
		     // store if bold toggle on/off
	    	 boolean boolBoldLabel= mBoldToggleButton.isChecked();
		     if (boolBoldLabel) { saveLabelBoldPref (context,mAppWidgetId, true); }
		     else { saveLabelBoldPref (context,mAppWidgetId, false); }
		     
		     // store shortcut
		     saveShortcutPref (mContext,mAppWidgetId,mShortcutIntent);
		     
		     // update widget
		     AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		     // The widget is updated with the values gathered here rather than by reading the
		     // preferences back.
		     AnalogAppWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, widgetLabel, boolShowLabel, theme_selected, boolBoldLabel, mShortcutIntent);

		     // close
		     Intent resultValue = new Intent();
		     resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		     // Replaces the RESULT_CANCELED set at the start of onCreate; the widget host keeps a
		     // newly placed widget only when configuration ends with RESULT_OK.
		     setResult(RESULT_OK, resultValue);
		     finish();
		 }
	 };
	 
	 // listen for press on button to choose shortcut
	 View.OnClickListener btnChooseShortcutOnClickListener = new View.OnClickListener(){
		 public void onClick(View v) {
			 
			 Intent intent = new Intent();
			 intent.setClass(mContext, ActivityPickerActivity.class);	
			 // The picker's answer comes back through onActivityResult with request code
			 // PICK_CUSTOM_APP.
			 startActivityForResult(intent, PICK_CUSTOM_APP);
		 }
	 };
	 
	 // listen for click on the label checkbox
	 View.OnClickListener cbLabelOnClickListener = new View.OnClickListener(){
		 public void onClick(View v) {
			 
			 if (mLabelCheckBox.isChecked()) {
				 // Only the preview changes here; the checkbox state is stored when Save is
				 // pressed.
				 tvLabel.setVisibility(View.VISIBLE);	
			 }
			 else {
				 tvLabel.setVisibility(View.GONE);	 
			 }
		 }
	 };
	 
	 // listen for click on the bold toggle
	 View.OnClickListener tbBoldOnClickListener = new View.OnClickListener(){
		 public void onClick(View v) {
			 
			 if (mBoldToggleButton.isChecked()) {
		    	// Bold uses the bundled font, while the normal style below passes null, so the
		    	// preview switches to the default font as well as dropping bold.
		    	tvLabel.setTypeface(fontGEL,Typeface.BOLD);
			 }
			 else {
				 tvLabel.setTypeface(null, Typeface.NORMAL);
			 }
		 }
	 };	
	 
	 // listen for click on the Theme picks
	 View.OnClickListener rbThemeOnClickListener = new View.OnClickListener() {
         public void onClick(View v){
        	 Context context = WidgetConfigure.this;
        	 ImageView widget_icon = findViewById(R.id.widget_icon); 
        	 // Theme 1's icon is kept for any view that is not one of the four theme buttons.
        	 Drawable widgetIcon = getThemeIcon(1,context);	 
             switch(v.getId()){
                 case R.id.rb_Theme1:
                	 widgetIcon = getThemeIcon(1,context);
                     break;
                     
                 case R.id.rb_Theme2:
                	 widgetIcon = getThemeIcon(2,context);
                     break;
                 
                 case R.id.rb_Theme3:
                	 widgetIcon = getThemeIcon(3,context);
                     break; 
                     
                 case R.id.rb_Theme4:
                	 widgetIcon = getThemeIcon(4,context);
                     break;  
             }
             widget_icon.setImageDrawable(widgetIcon);	 
         }      
     };
	
	  @Override
	  public void onCreate(Bundle icicle) {
	      super.onCreate(icicle);
	      Log.i(TAG, "WidgetConfigure onCreate");
          // Set before anything else, so leaving the screen without pressing Save reports a
          // cancelled configuration to the host.
          setResult(RESULT_CANCELED);
          setContentView(R.layout.widget_configure);
          mChooseShortcutButton = findViewById(R.id.btnChooseShortcut);
          tvShortcutLabel = findViewById(R.id.tvShortcutLabel);
          tvLabel = findViewById(R.id.widget_label);
          mWidgetLabel = findViewById(R.id.etWidgetLabel);
          mLabelCheckBox = findViewById(R.id.cbWidgetLabel);
          mLabelCheckBox.setOnClickListener(cbLabelOnClickListener);
          mBoldToggleButton = findViewById(R.id.tbBold);
          mBoldToggleButton.setOnClickListener(tbBoldOnClickListener);
          
          rbTheme1 = findViewById(R.id.rb_Theme1);
          rbTheme2 = findViewById(R.id.rb_Theme2);
          rbTheme3 = findViewById(R.id.rb_Theme3);
          rbTheme4 = findViewById(R.id.rb_Theme4);
          
          rbTheme1.setOnClickListener(rbThemeOnClickListener);
          rbTheme2.setOnClickListener(rbThemeOnClickListener);
          rbTheme3.setOnClickListener(rbThemeOnClickListener);
          rbTheme4.setOnClickListener(rbThemeOnClickListener);
          
          findViewById(R.id.btnWidgetSave).setOnClickListener(btnSaveOnClickListener);
          mChooseShortcutButton.setOnClickListener(btnChooseShortcutOnClickListener);

	      // Find the widget id from the intent.
	      Intent intent = getIntent();
	      Bundle extras = intent.getExtras();
	      if (extras != null) {
	            // Falls back to INVALID_APPWIDGET_ID when the extras lack the id, which leads to
	            // the finish call below.
	            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
	              AppWidgetManager.INVALID_APPWIDGET_ID);
	      }      
	      
	      // If they gave us an intent without the widget id, just bail.
	      if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	            finish();
	      }	   
	      
	      // load and display the current title
	      mWidgetLabel.setText(loadTitlePref(WidgetConfigure.this, mAppWidgetId));
	      mWidgetLabel.addTextChangedListener(etLabelTextChangedListener); 
	      
	      // show/hide label
	      if (!loadLabelPref(WidgetConfigure.this, mAppWidgetId)) {
	    		// Preview visibility follows the stored setting, which loadLabelPref defaults to
	    		// on for a new widget.
	    		tvLabel.setVisibility(View.GONE);			 
	    	}
			else {
				tvLabel.setVisibility(View.VISIBLE);		 
			}
	      
	      boolean labelPref = loadLabelPref(WidgetConfigure.this, mAppWidgetId);
	      if (labelPref) {
	    	  // With the label on, the text field is made editable, and the soft keyboard is kept
	    	  // hidden when the screen opens.
	    	  mWidgetLabel.setFocusableInTouchMode(true);			 
	    	  mWidgetLabel.setFocusable(true);
	    	  mWidgetLabel.setClickable(true);
	    	  mWidgetLabel.setCursorVisible(true);
	    	  mLabelCheckBox.setChecked(true);
	    	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			else {
		      // With the label off, the text field takes no focus, clicks or cursor.
		      mWidgetLabel.setFocusableInTouchMode(false);			 
		      mWidgetLabel.setFocusable(false);
		      mWidgetLabel.setClickable(false);
		      mWidgetLabel.setCursorVisible(false);
		      mLabelCheckBox.setChecked(false);
			}
	      
	      ImageView widget_icon = findViewById(R.id.widget_icon);

	      // Stored themes are 1 to 4; any other value checks no button below and getThemeIcon
	      // shows the default preview.
	      int themePref = loadThemePref(WidgetConfigure.this, mAppWidgetId);
	      widget_icon.setImageDrawable(getThemeIcon(themePref,WidgetConfigure.this));
	      // Check the stored theme's button, so Save keeps the theme that the preview shows.
	      switch (themePref) {
	      case 1: rbTheme1.setChecked(true); break;
	      case 2: rbTheme2.setChecked(true); break;
	      case 3: rbTheme3.setChecked(true); break;
	      case 4: rbTheme4.setChecked(true); break;
	      }
	      // Save hands this to the widget, so it starts as the stored shortcut.
	      mShortcutIntent = loadShortcutPref(WidgetConfigure.this, mAppWidgetId);
	      
	      // Initiate font
			fontGEL = Typeface.createFromAsset(getBaseContext().getAssets(), "RobotoCondensed-Regular.ttf");
	      
			// show/hide bold
			boolean labelBoldPref = loadLabelBoldPref(WidgetConfigure.this, mAppWidgetId);
			// loadLabelBoldPref defaults to true, so a widget with nothing stored starts with a
			// bold label.
			mBoldToggleButton.setChecked(labelBoldPref);
			if (labelBoldPref) {
				tvLabel.setTypeface(fontGEL,Typeface.BOLD);			 
			}
			else {
				tvLabel.setTypeface(null, Typeface.NORMAL);	
			}
			
	  }
	  
	  public static Drawable getThemeIcon (int themeID,Context context) {
		  // This default covers any themeID outside 1 to 4, for example 0 or 7.
		  Drawable widgetIcon = context.getResources().getDrawable(R.drawable.appwidget_analog_clock_preview_default);
		  switch (themeID) {
		  case 1: 
			  widgetIcon = context.getResources().getDrawable(R.drawable.appwidget_analog_clock_preview_default);
		    break;
		  case 2: 
			  widgetIcon = context.getResources().getDrawable(R.drawable.appwidget_analog_clock_preview_samsung);
		    break;
		  case 3: 
			  widgetIcon = context.getResources().getDrawable(R.drawable.appwidget_analog_clock_preview_minimal);
		    break;
		  case 4: 
			  widgetIcon = context.getResources().getDrawable(R.drawable.appwidget_analog_clock_preview_sense);
		    break;
		  }	     
		  return widgetIcon;	  
	  }
	  
	  
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.i(TAG, "requestCode: " + requestCode);
			
			// Only PICK_CUSTOM_APP is handled; other request codes are ignored.
			switch (requestCode) {
			case PICK_CUSTOM_APP:
				if(resultCode == RESULT_OK){
					// The picker returns the launch intent and a display name as shortcut extras;
					// the name is only shown, not stored.
					Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
					String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
					Log.i(TAG, "picked activity: " + name);
					tvShortcutLabel.setText(name);
					// Held until Save; a cancelled picker leaves the earlier shortcut in place.
					mShortcutIntent = intent;
				}

				break;
			default:
				break;
			}
		}	  

	  // Write the custom label for the specified app widget
	  static void saveTitlePref(Context context, int appWidgetId, String text) {
	        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefs.putString(PREF_TITLE_KEY + appWidgetId, text);
	        // commit writes the change synchronously; its boolean success result is not used here.
	        prefs.commit();
	  }
	  
	  // Read the custom label for the specified app widget
	  static String loadTitlePref(Context context, int appWidgetId) {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      // The null default tells a title that was never stored apart from a stored empty title,
	      // which is returned as the empty string.
	      String title = prefs.getString(PREF_TITLE_KEY + appWidgetId, null);
	          if (title != null) {
	                return title;
	          } else {
	                // Used only when no title has been stored for this widget id.
	                return context.getString(R.string.widget_default_label);
	          }
	  }      
	 
	  // Write the label on/off setting for the specified app widget
	  static void saveLabelPref(Context context, int appWidgetId, boolean onOrOff) {
	        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefs.putBoolean(PREF_LABEL_KEY + appWidgetId, onOrOff);
	        prefs.commit();
	  }
	  
	  // Read the label on/off setting for the specified app widget
	  static boolean loadLabelPref(Context context, int appWidgetId) {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      return prefs.getBoolean(PREF_LABEL_KEY + appWidgetId, true); // default to on
	  }  
	  
	  // Write the theme setting for the specified app widget
	  static void saveThemePref(Context context, int appWidgetId, int intTheme) {
	        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefs.putInt(PREF_THEME_KEY + appWidgetId, intTheme);
	        prefs.commit();
	  }
	  
	  // Read the theme setting for the specified app widget
	  static int loadThemePref(Context context, int appWidgetId) {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      return prefs.getInt(PREF_THEME_KEY + appWidgetId, 1); // default to theme 1
	  }  
	  
	  // Write the bold label on/off setting for the specified app widget
	  public static void saveLabelBoldPref(Context context, int appWidgetId, boolean onOrOff) {
	        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefs.putBoolean(PREF_LABEL_BOLD_KEY + appWidgetId, onOrOff);
	        prefs.commit();
	  }
	  
	  // Read the bold label on/off setting for the specified app widget
	  static boolean loadLabelBoldPref(Context context, int appWidgetId) {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      return prefs.getBoolean(PREF_LABEL_BOLD_KEY + appWidgetId, true); // default to on
	  }  
	  
	  // Write the shortcut for the specified app widget
	  public static void saveShortcutPref(Context context, int appWidgetId, Intent intent) {
		  if (intent != null){
	        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        // The intent is turned into a URI string because SharedPreferences holds no Intent
	        // objects; loadShortcutPref parses it back.
	        prefs.putString(PREF_SHORTCUT_KEY + appWidgetId, intent.toURI());
	        prefs.commit();
		  }
	  }
	  
	  // Read the shortcut for the specified app widget
	  public static Intent loadShortcutPref(Context context, int appWidgetId) {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      // The empty-string default stands for "no shortcut stored".
	      String uri = prefs.getString(PREF_SHORTCUT_KEY + appWidgetId, "");
	      Intent intent = null;
	      if (!uri.equals("")) {
	    	  try {
				// Parses the URI string written by saveShortcutPref; on URISyntaxException the
				// stack trace is printed and null is returned.
				intent = Intent.getIntent(uri);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
	      }
	      return intent;
	  }  
	  
	  static void deleteWidgetPrefs(Context context, int appWidgetId) {
	        // Removes the title, label, theme and bold keys for this one widget id in a single
	        // commit; other widgets' keys are untouched.
	        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefs.remove(PREF_TITLE_KEY + appWidgetId);
	        prefs.remove(PREF_LABEL_KEY + appWidgetId);
	        prefs.remove(PREF_THEME_KEY + appWidgetId);
	        prefs.remove(PREF_LABEL_BOLD_KEY + appWidgetId);
	        prefs.commit();
	  }   
	  
}
