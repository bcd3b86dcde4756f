/*
 * Robolectric tests of how PackageUtil builds and opens links. The first pins the promotion URL's
 * exact shape and how a package name yields its suffix; the second uses addLinkActivity to
 * register fake https handlers one at a time, checking that opening a link fails with none, goes
 * to a browser with one, and is aimed at the Play Store app once that exists.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.utils.PackageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    /** Installs an activity that opens https links. */
    static ComponentName addLinkActivity(String pkg, String cls) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registering the component and then an ACTION_VIEW filter for https data is what lets an
        // implicit link intent resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void promotionUrlCarriesIdReferrerAndARandomCampaign() {
        String url = PackageUtil.getPromotionUrl("com.example.keyboard", "blue");
        // The referrer value is percent-encoded so its = and & stay inside one query parameter;
        // the campaign id ends in 22 letters or digits.
        assertTrue(url, url.matches("https://play\\.google\\.com/store/apps/details\\?id=com\\.example\\.keyboard"
                + "&referrer=utm_source%3Dtheme_blue%26utm_medium%3Dorganic%26utm_term%3Dwallpaper\\+locker"
                + "&pcampaignid=APPU_1_[a-zA-Z0-9]{22}"));
        // A second call with the same arguments gives a different URL, so the campaign id is
        // generated afresh each time.
        assertNotEquals(url, PackageUtil.getPromotionUrl("com.example.keyboard", "blue"));
        assertEquals("blue", PackageUtil.getPkgNameSuffix("com.example.blue"));
        // An empty package name falls back to theme.
        assertEquals("theme", PackageUtil.getPkgNameSuffix(""));
    }

    @Test
    public void openLinkTriesTheStoreThenABrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, an intent that nothing resolves cannot start, so with no
        // handlers yet the call returns false.
        shadowOf(app).checkActivities(true);
        String url = "https://example.com/app";
        assertFalse(PackageUtil.startGooglePlayOrByBrowser(app, url));

        addLinkActivity("com.example.browser", "com.example.browser.Browser");
        assertTrue(PackageUtil.startGooglePlayOrByBrowser(app, url));
        // A browser alone receives an implicit intent with no component set.
        assertNull(shadowOf(app).getNextStartedActivity().getComponent());

        ComponentName store = addLinkActivity("com.android.vending", "com.android.vending.AssetBrowserActivity");
        assertTrue(PackageUtil.startGooglePlayOrByBrowser(app, url));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(store, started.getComponent());
        assertEquals(url, started.getDataString());
    }
}
