/*
 * Shows the inflated splash layout as its content and, on a tap anywhere on it, opens the store
 * page for the keyboard package named in string resources through PackageUtil.gotoGooglePlay.
 */
package com.bralerix.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bralerix.plugin.utils.PackageUtil;
import com.kikatech.ime.theme.fcbarcelona.indestructable.R;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = getLayoutInflater().inflate(R.layout.splash, null);
        setContentView(splash);
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtil.gotoGooglePlay(SplashActivity.this,
                        getString(R.string.keyboard_package), null);
            }
        });
    }
}
