/*
 * Collects static helpers: three-way comparators for sorting apps, install and game-category
 * checks, display measurements, an EU country test and fixed tables. The comparators sort by flags
 * and by membership in fixed package lists. Each package-name getter builds its name by
 * concatenating literal fragments. getPreferredPackages and getPreferredKidsPackages assemble
 * their lists from those getters, and the comparators consult the lists.
 */
package app.playlock;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ads.AdProvider;

public abstract class PlayLockHelpers {

    /**
     * Returns 1 when only a is true and -1 when only b is true, so an ascending sort puts false
     * before true.
     */
    public static int compareBooleans(boolean a, boolean b) {

        if (a && !b) {
            return 1;
        } else if(!a && b) {
            return -1;
        }

        return 0;
    }

    /**
     * Builds a fresh list on every call. Names in the list compare greater, so a reversed
     * comparator puts them first.
     */
    public static int comparePreferredPackages(String a, String b) {
        List<String> packageList = getPreferredPackages();

        if (packageList.contains(a) && !packageList.contains(b)) {
            return 1;
        } else if(!packageList.contains(a) && packageList.contains(b)) {
            return -1;
        }

        return 0;
    }

    /**
     * Calls isGame up to four times per comparison; games compare greater than non-games.
     */
    public static int compareGames(ApplicationInfo a, ApplicationInfo b) {

        if (isGame(a) && !isGame(b)) {
            return 1;
        } else if(!isGame(a) && isGame(b)) {
            return -1;
        }

        return 0;
    }

    /**
     * Same ordering as comparePreferredPackages, but it uses the four-entry kids list.
     */
    public static int compareKidsPackages(String a, String b) {
        List<String> packageList = getPreferredKidsPackages();

        if (packageList.contains(a) && !packageList.contains(b)) {
            return 1;
        } else if(!packageList.contains(a) && packageList.contains(b)) {
            return -1;
        }


        return 0;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only case that makes the result false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    public static boolean isGame(ApplicationInfo applicationInfo) {

        try {

            // Below Android 8 the older FLAG_IS_GAME bit is read; from Android 8 on only the
            // category field is checked. Any exception is logged and the app is reported as not a
            // game.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return (applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            } else {
                return applicationInfo.category == ApplicationInfo.CATEGORY_GAME;
            }

        } catch (Exception e) {
            Log.e("PlayLockParseUtil", "Error : " + e.getMessage(),e);
        }

        return false;
    }

    public static int dpToPx(float dp, Context context){
        // Scales by the current display density, then truncates. For example, 10 dp at density
        // 2.75 gives 27.5, which the cast turns into 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Compares the full physical size with the size available to the app. A difference in either
     * width or height counts as a navigation bar.
     */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static boolean isEuCountry(String countryIso) {

        final String list = "AT,BE,BG,CY,CZ,DE,DK,EE,ES,FI,FR,GR,HR,HU,IE,IT,LT,LU,LV,MT,NL,PL,PT,RO,SE,SI,SK";

        // This is a substring test on the joined list, not a match against single codes.
        // countryIso must not be null; an empty one (no network) is not a country.
        return !countryIso.isEmpty() && list.contains(countryIso.toUpperCase(Locale.ROOT));
    }

    /**
     * Returns a raw ArrayList of AdProvider objects. The first entry is a placeholder prompt, not
     * a real provider.
     */
    public static ArrayList getAdNetworkProviders() {
        ArrayList providers = new ArrayList();

        providers.add(new AdProvider("PlayLock", "-- Select provider --", "https://app.example/privacy.html"));
        providers.add(new AdProvider("Smaato", "Smaato", "https://www.smaato.com/privacy"));
        providers.add(new AdProvider("InMobi", "InMobi", "https://www.inmobi.com/privacy-policy"));
        providers.add(new AdProvider("Criteo", "Criteo", "https://www.criteo.com/privacy"));

        return providers;
    }

    public static int getRandomSize()
    {
        int ran = (int) (Math.random()*1024+1024);
        // Math.pow of any number to the power 0.0 is 1.0. So this line gives 1 * 2048 / 1024 = 2,
        // whatever random value was drawn.
        ran=(int) (Math.pow(ran, 0.0)*2048/1024);

        return ran;
    }

    public static int getThirtyTwo()
    {
        int ret=16;
        // 16 / 4 = 4, squared is 16, and doubled is 32.
        ret=(int) Math.pow(ret/4, 2.0)*2;
        return ret;
    }


    public static List<String> getPreferredPackages() {
        // The capacity 10 is only an initial size. The list holds six names, and its first four
        // match getPreferredKidsPackages in the same order.
        List<String> packages = new ArrayList<String>(10);

        packages.add(PlayLockHelpers.getNianticLabsPackage());
        packages.add(PlayLockHelpers.getRagnarokPackage());
        packages.add(PlayLockHelpers.getHpwuPackage());
        packages.add(PlayLockHelpers.getIngressPackage());
        packages.add(PlayLockHelpers.getZombiesRunPackage());
        packages.add(PlayLockHelpers.getMagicmoneyPackage());

        return packages;
    }

    public static List<String> getPreferredKidsPackages() {
        List<String> packages = new ArrayList<String>(4);

        packages.add(PlayLockHelpers.getNianticLabsPackage());
        packages.add(PlayLockHelpers.getRagnarokPackage());
        packages.add(PlayLockHelpers.getHpwuPackage());
        packages.add(PlayLockHelpers.getIngressPackage());

        return packages;
    }

    public static String getNianticLabsPackage() {
        final String p = "co" + "m.n" + "ian" + "tic" + "la" + "bs.po" + "ke" + "mo" +"ngo";

        return p;
    }

    public static String getRagnarokPackage() {
        final String p = "co" + "m.g" + "rav" + "ity" + ".ro" + "mg";

        return p;
    }

    public static String getIngressPackage() {
        final String p = "co" + "m.n" + "iant" + "icp" + "roj" + "ect." + "in" + "gre" +"ss";

        return p;
    }

    public static String getHpwuPackage() {
        final String p = "com" + ".ni" + "anti" + "clab" + "s.hp" + "wu.p" + "rod";

        return p;
    }

    /**
     * Private, and used only by isPokemonLockInstalled.
     */
    private static String getPokemonLockPackage() {
        final String p = "com.po" + "ke" + "monlock.bat" + "terysa" + "ver.fo" + "rpock" +  "emo" +"ngo";

        return p;
    }

    public static boolean isPokemonLockInstalled(PackageManager packageManager) {

        return isPackageInstalled(PlayLockHelpers.getPokemonLockPackage(), packageManager);
    }

    public static String getZombiesRunPackage() {
        final String p = "co" + "m.si" + "xtos" + "tart.z" + "ombi" + "esru"+ "ncli" +"ent";

        return p;
    }

    public static String getYoutubePackage() {
        final String p = "com.go" + "og" + "le.and" + "roid.y" + "ou" + "t" + "ube";

        return p;
    }

    public static String getYoutubeKidsPackage() {
        final String p = "com.google.android." + "apps." + "yo" + "u" + "tu" + "be." + "kids";

        return p;
    }

    /**
     * Unlike the other getters, this returns a short fragment rather than a full package name.
     */
    public static String getSamsungPackage() {
        final String p =  "sa" + "ms" + "u"  + "ng";

        return p;
    }

    public static String getMagicmoneyPackage() {
        final String p =  "co" + "m.ma" + "kin" + "gfun." + "mag" + "eandm" + "inions";

        return p;
    }



}
