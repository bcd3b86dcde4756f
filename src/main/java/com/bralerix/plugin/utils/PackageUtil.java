/*
 * Builds Play Store links for a package and opens them, preferring the Play Store app and falling
 * back to any app that can view the link, such as a browser. Each link carries a referrer whose
 * theme tag is the last segment of a package name, plus a campaign id of 22 random letters and
 * digits made fresh on each call, so two links for the same package differ.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralerix.plugin.managers.App;

import java.util.ArrayList;
import java.util.Random;

public class PackageUtil {

    /**
     * Does nothing for an empty package name or a null context; with no suffix, the suffix is
     * taken from the running app's own package name.
     */
    public static void gotoGooglePlay(Context context, String packageName, String pkgSuffix) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return;
        }
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_VIEW);
            if (TextUtils.isEmpty(pkgSuffix)) {
                intent.setData(Uri.parse(getPromotionUrl(packageName)));
            } else {
                intent.setData(Uri.parse(getPromotionUrl(packageName, pkgSuffix)));
            }
            // Pinning the intent to the Play Store package means it fails when that app is
            // missing, which leads to the catch below.
            intent.setPackage("com.android.vending");
            // NEW_TASK is required when the context is not an Activity, such as an application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                //Launch market in browser
                intent.setPackage(null);
                context.startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(context, "No market on the phone", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true once an activity has started, either the Play Store screen named here or, if
     * that fails, whatever openBrowser finds.
     */
    public static boolean startGooglePlayOrByBrowser(Context context, String url) {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception ex) {
            isSuccess = openBrowser(context, url);
        }
        return isSuccess;
    }

    public static boolean openBrowser(Context context, String url) {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static String getPromotionUrl(String pkgName, String pkgNameSuffix) {
        return "https://play.google.com/store/apps/details?"
                + "id=" + pkgName
                + "&referrer=utm_source%3Dtheme_" + pkgNameSuffix
                + "%26utm_medium%3Dorganic%26utm_term%3Dwallpaper+locker"
                + "&pcampaignid=APPU_1_" + getRandomString(22);
    }

    /**
     * The theme suffix comes from the package of App's context, not from pkgName: a host package
     * ending in ".neon" tags every link with theme_neon.
     */
    public static String getPromotionUrl(String pkgName) {
        return getPromotionUrl(pkgName, getPkgNameSuffix(App.getContext().getPackageName()));
    }

    /**
     * Holds 26 lowercase, 26 uppercase and 10 digit characters, 62 in all, matching the
     * nextInt(62) range in getRandomString.
     */
    static ArrayList<Byte> randomChars = new ArrayList<Byte>();
    static {
        for (byte x = 'a'; x <= 'z'; x++) {
            randomChars.add(x);
        }
        for (byte x = 'A'; x <= 'Z'; x++) {
            randomChars.add(x);
        }
        for (byte x = '0'; x <= '9'; x++) {
            randomChars.add(x);
        }
    }

    /**
     * Builds a random string of size characters from randomChars.
     */
    private static String getRandomString(int size) {
        Random r = new Random();
        byte[] onebyte = new byte[]{0};
        String ret = "";
        for (int i = 0; i < size; i++) {
            int index = r.nextInt(62);
            // nextInt(62) yields 0 to 61 and randomChars holds 62 entries, so this guard keeps the
            // old index.
            index = index >= randomChars.size() ? 0 : index;
            onebyte[0] = randomChars.get(index);
            ret = ret + (new String(onebyte));
        }
        return ret;
    }

    /**
     * Returns the text after the last dot, for example "a.b.gold" gives "gold"; with no dot,
     * lastIndexOf gives -1, so the whole name is returned; null or empty gives "theme".
     */
    public static String getPkgNameSuffix(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "theme";
        }
        return pkgName.substring(pkgName.lastIndexOf(".") + 1, pkgName.length());
    }
}
