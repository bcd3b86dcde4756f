/*
 * Robolectric tests that start SplashActivity and read its views: themed resources and the
 * fallback when named resources are missing, layout sizes scaled to the screen, a finger animation
 * that keeps firing ripples on the button until the view is detached, the install button's
 * store-then-browser-then-toast chain, and relabelling through setInstallText. The time-based
 * checks pause the choreographer and step the main looper, so animation state is read at known
 * moments.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.plugin.utils.PackageUtil;
import com.bralerix.plugin.views.SplashInstallView;
import com.kikatech.ime.theme.fcbarcelona.indestructable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity start() {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views are attached and laid out before a test reads them.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static int resId(ImageView view) {
        // Reports which drawable resource the shadowed drawable was built from, so an image can be
        // compared with an R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void themedLookShowsTheNamedResourcesElseKeepsTheDefault() {
        SplashActivity activity = start();
        TextView description = activity.findViewById(R.id.description);
        TextView install = activity.findViewById(R.id.install);
        assertEquals(R.drawable.keyboard_preview, resId(activity.findViewById(R.id.keyboard_preview)));
        assertEquals(R.drawable.ic_keyboard, resId(activity.findViewById(R.id.ic_icon)));
        assertEquals(R.drawable.splash_bg,
                shadowOf(((ViewGroup) install.getParent()).getBackground()).getCreatedFromResId());
        assertEquals("Tap to install Keyboard Theme", description.getText().toString());
        // The text colour and the button fill come from named colour resources, and the button
        // background is a ShapeDrawable painted in that colour.
        assertEquals(activity.getColor(R.color.preview_text_normal), description.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.preview_btn_normal),
                ((ShapeDrawable) install.getBackground()).getPaint().getColor());

        Context elsewhere = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.example.none";
            }
        };
        // Inflating through a context that reports another package name shows what the views do
        // when their named resources are not found there: empty text, no icon and no ShapeDrawable
        // button.
        ViewGroup plain = (ViewGroup) LayoutInflater.from(activity).cloneInContext(elsewhere).inflate(R.layout.splash, null);
        assertEquals("", ((TextView) plain.findViewById(R.id.description)).getText().toString());
        assertNull(((ImageView) plain.findViewById(R.id.ic_icon)).getDrawable());
        assertTrue(!(plain.findViewById(R.id.install).getBackground() instanceof ShapeDrawable));

        Resources res = activity.getResources();
        Resources noTextColor = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Only the text colour lookup fails here, since getIdentifier returning 0 means
                // not found.
                return name.equals("preview_text_normal") ? 0 : super.getIdentifier(name, defType, defPackage);
            }
        };
        Context partial = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return noTextColor;
            }
        };
        plain = (ViewGroup) LayoutInflater.from(activity).cloneInContext(partial).inflate(R.layout.splash, null);
        // Losing just the text colour still leaves the description empty.
        assertEquals("", ((TextView) plain.findViewById(R.id.description)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void layoutScalesToTheScreen() {
        // 360 x 640 dp at xxhdpi, which is 3x density, gives a 1080 x 1920 pixel screen.
        SplashActivity activity = start();
        RelativeLayout.LayoutParams background = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.background).getLayoutParams();
        RelativeLayout.LayoutParams preview = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.keyboard_preview).getLayoutParams();
        RelativeLayout.LayoutParams logo = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.ic_icon).getLayoutParams();
        // 1080 x 1920 pixels on a 720 x 1080 design.
        assertEquals(1008, background.width);
        assertEquals(888, background.height);
        assertEquals(149, background.topMargin);
        assertEquals(900, preview.width);
        // The preview sits inside the background: 54 px below its top and 147 px shorter.
        assertEquals(888 - 147, preview.height);
        assertEquals(149 + 54, preview.topMargin);
        assertEquals(288, logo.width);
        assertEquals(1038 - 144, logo.topMargin);
        assertEquals(RelativeLayout.TRUE, logo.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerLoopFiresRipplesUntilDetached() {
        // With the choreographer paused, frames run only when the looper is idled, so runFrames
        // decides exactly how far the animations advance.
        ShadowChoreographer.setPaused(true);
        SplashActivity activity = start();
        ImageView finger = activity.findViewById(R.id.finger);
        TextView install = activity.findViewById(R.id.install);
        int button = activity.getColor(R.color.preview_btn_normal);
        // The finger moves up-left from where the layout put it, by up to getViewH(8).
        float distance = activity.getResources().getDisplayMetrics().heightPixels * 8 / 1080f;

        runFrames(500);
        assertTrue(finger.getTranslationX() < 0 && finger.getTranslationX() >= -distance);
        assertEquals(finger.getTranslationX(), finger.getTranslationY(), 0.01f);
        int x = finger.getLeft() - install.getLeft(), y = finger.getTop() - install.getTop();
        // Half a second in, the button pixel under the finger still has the plain button colour,
        // so no ripple has been drawn there yet.
        assertEquals(button, pixel(install, x, y));

        runFrames(600);
        // After 600 ms more that pixel has changed, so a ripple now covers the point under the
        // finger.
        assertNotEquals(button, pixel(install, x, y));

        ViewGroup splash = (ViewGroup) install.getParent();
        ((ViewGroup) splash.getParent()).removeView(splash);
        // Removing the splash view detaches it from the window, which must stop the loop, so the
        // finger's x stays put for 300 ms more.
        float stoppedX = finger.getX();
        runFrames(300);
        assertEquals(stoppedX, finger.getX(), 0f);
    }

    /** Each idleFor runs one frame, so time goes forward a frame at a time. */
    private static void runFrames(int millis) {
        // Steps in 10 ms idles, so 500 ms runs as 50 of them.
        for (int t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static int pixel(TextView view, int x, int y) {
        // The view is drawn into a fresh ARGB bitmap; under NATIVE graphics mode this yields real
        // pixel colours to compare.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void installTapOpensTheStoreElseABrowserElseAToast() throws Exception {
        SplashActivity activity = start();
        activity.findViewById(R.id.install).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With activity checking off, the store intent starts even though nothing resolves it; it
        // names the Play Store package and carries the promotion URL.
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.example.keyboard&referrer=utm_source%3Dtheme_indestructable%26"));

        // From here unresolvable intents fail, so with only a browser registered the link goes out
        // as an implicit intent without a package.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = PackageUtilTest.addLinkActivity("com.example.browser", "com.example.browser.Browser");
        activity.findViewById(R.id.install).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertNull(link.getPackage());
        assertTrue(link.getDataString().contains("id=com.example.keyboard&"));

        shadowOf(activity.getPackageManager()).removeActivity(browser);
        activity.findViewById(R.id.install).performClick();
        // With neither a store nor a browser available, the click shows this toast instead.
        assertEquals("No market on the phone", ShadowToast.getTextOfLatestToast());

        // An empty package name starts nothing at all.
        PackageUtil.gotoGooglePlay(activity, "", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setInstallTextRelabelsTheButtonUnlessZero() {
        SplashActivity activity = start();
        SplashInstallView splash = (SplashInstallView) activity.findViewById(R.id.install).getParent();
        TextView install = activity.findViewById(R.id.install);
        // 0 leaves the default Install label, while a real string id replaces it.
        splash.setInstallText(0);
        assertEquals("Install", install.getText().toString());
        splash.setInstallText(R.string.app_name);
        assertEquals("Keyboard Theme", install.getText().toString());
    }
}
