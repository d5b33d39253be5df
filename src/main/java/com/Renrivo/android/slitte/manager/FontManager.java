/*
 * Chooses a font file from assets according to the font number in SettingsManager and loads it. It
 * installs the font in place of Typeface's static SERIF field through reflection and also exposes
 * NORMAL and BOLD variants of it. initialize must run before getFontName, because getFontName
 * reads the static context that initialize sets.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.lang.reflect.Field;

public class FontManager {

	private final static  String TAG = FontManager.class.getName();
	private static FontManager INSTANCE = null;
	private static Context context = null;
	public static Typeface NORMAL = null;
	public static Typeface BOLD = null;

	public static void initialize(Context c){
		context = c;
		// Replaces Typeface.SERIF, so text using the serif family gets the chosen font.
		overrideFont(context,"SERIF",getFontName());
	}

	private static final int normal_idx = 0;
	private static final int sans_idx = 1;
	private static final int serif_idx = 2;
	private static final int monospace_idx = 3;

	public static FontManager getINSTANCE(){
		if(INSTANCE == null){
			INSTANCE = new FontManager();
		}
		return INSTANCE;
	}

	/**
	 * Numbers without their own case, such as 1, give Roboto-Light.ttf. Example: 7 gives
	 * Merriweather-Regular.ttf.
	 */
	public static String getFontName() {
		String result = "";
		switch (SettingsManager.getINSTANCE(context).getFont()) {
			default:
				result = "Roboto-Light.ttf";
				break;
			case 2:
				result = "OpenSans-Regular.ttf";
				break;
			case 3:
				result = "Lato-Regular.ttf";
				break;
			case 4:
				result = "SourceSansPro-Regular.ttf";
				break;
			case 5:
				result = "Ubuntu-Regular.ttf";
				break;
			case 6:
				result = "Cabin-Regular.ttf";
				break;
			case 7:
				result = "Merriweather-Regular.ttf";
				break;
			case 8:
				result = "NotoSerif-Regular.ttf";
				break;
			case 9:
				result = "PT_Serif-Web-Regular.ttf";
				break;
			case 10:
				result = "DroidSerif.ttf";
				break;
			case 11:
				result = "Muli.ttf";
				break;
			case 12:
				result = "Poppins.ttf";
				break;
			case 13:
				result = "Roboto_Condensed.ttf";
				break;
			case 14:
				result = "Anton.ttf";
				break;
			case 15:
				result = "Architects_Daughter.ttf";
				break;
			case 16:
				result = "DM_Serif_Display.ttf";
				break;
			case 17:
				result = "Pacifico.ttf";
				break;
			case 18:
				result = "Permanent_Marker.ttf";
				break;
			case 19:
				result = "Questrial.ttf";
				break;
			case 20:
				result = "Roboto_Slab.ttf";
				break;
			case 21:
				result = "Shadows_Into_Light_Two.ttf";
				break;
			case 22:
				result = "Waiting_for_the_Sunrise.ttf";
				break;
			case 23:
				result = "Roboto-Medium.ttf";
				break;
			case 25:
				result = "Roboto-Bold.ttf";
				break;
			case 26:
				result = "Roboto-Regular.ttf";
				break;
			case 27:
				result = "Inter-VariableFont_slnt,wght.ttf";
				break;
		}
		return result;
	}

	public static void overrideFont(Context context, String defaultFontName, String fontToBeUsed) {
		try {
			// Throws if the asset is missing. NORMAL and BOLD are set only after this succeeds, so
			// on failure they keep their earlier values.
			Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(),
					fontToBeUsed);
			NORMAL = Typeface.create(customFontTypeface, Typeface.NORMAL);
			BOLD = Typeface.create(customFontTypeface, Typeface.BOLD);

			// defaultFontName must match a static field declared on Typeface. set(null, ...) works
			// because that field is static.
			Field defaultField = Typeface.class.getDeclaredField(defaultFontName);
			defaultField.setAccessible(true);
			defaultField.set(null, customFontTypeface);
		} catch (Exception e) {
			// Any failure is only logged, and the default font stays in place.
			Log.e(TAG, "Can not set custom font instead of default font",
					new LogData().add("customFontFileNameInAssets", fontToBeUsed)
							.add("defaultFontNameToOverride", defaultFontName));
		}
	}
}
