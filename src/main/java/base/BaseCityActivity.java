package base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.language.LocaleHelper;
import config.BuildFlags;

/**
 * Base común de las actividades.
 */

public abstract class BaseCityActivity extends AppCompatActivity
{
	@Override
	protected void attachBaseContext(Context base)
	{
		if(BuildFlags.debugLogging)
			Log.d("cityidentity", "attachBaseContext - " + LocaleHelper.getCurrentLanguage());
		// Once a language is set, the base context is wrapped with it before super, so resources of
		// this activity resolve in that locale; an empty language keeps the system context.
		if (LocaleHelper.getCurrentLanguage().isEmpty())
			super.attachBaseContext(base);
		else
			super.attachBaseContext(LocaleHelper.wrapContext(base, LocaleHelper.getCurrentLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applyManifestTitle();
	}

	private void applyManifestTitle()
	{
		try
		{
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			// A labelRes of 0 means the manifest entry has no label, and the current title is
			// kept.
			if (info.labelRes != 0)
			setTitle(info.labelRes);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Si falla la lectura del Manifest, dejamos el título actual.
		}
	}
}
