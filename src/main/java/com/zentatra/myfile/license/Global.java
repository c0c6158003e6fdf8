package com.zentatra.myfile.license;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/* Class that holds the global scope. Also initializes
 * system properties that need to be present by default. 
 */
public class Global {

    static {
        // Runs once, at the first use of Global. It creates the app folder and the license
        // subfolder, then publishes both paths as system properties for other code.
        File appfolder = new File(getAppDataFolder());
        if (!appfolder.exists()) appfolder.mkdirs();
        File hxlicensefolder = new File(appfolder, "hxlicensesys");
        if (!hxlicensefolder.exists()) hxlicensefolder.mkdirs();
        File hxlicensefile = new File(hxlicensefolder, "license");

        System.setProperty(Global.APPLICATION_DATA_FOLDER_KEY, appfolder.getAbsolutePath());
        // The license file itself is not created here, only its path under the hxlicensesys
        // folder.
        System.setProperty("hxlicensesys.licensefilelocation",
                hxlicensefile.getAbsolutePath());
    }

    // Call this function to trigger the static block.
    public static void init() {}

    public static final String APPLICATION_DATA_FOLDER_KEY = "myfile.appdatapath";

    /**
     * Examples: Windows gives %APPDATA%\MyFile, macOS gives ~/Library/Application
     * Support/com.example.myfile, and other systems give ~/.myfile.
     */
    public static String getAppDataFolder() {
        Properties sysprop = System.getProperties();
        String osname = sysprop.getProperty("os.name").toLowerCase();
        String appdir = null;
        if (osname.contains("windows")) {
            appdir = System.getenv("APPDATA") + File.separator + "MyFile";
        } else if (osname.contains ("mac")) {
            appdir = sysprop.getProperty("user.home") + File.separator
                    + "Library/Application Support/" + "com.example.myfile";
        } else {
            // Assuming a standard Unix desktop environment e.g.
            // Ubuntu simply create a '.' folder in user.home
            appdir = sysprop.getProperty("user.home") + File.separator + ".myfile";
        }
        return appdir;
    }

    public static Locale getLocale() {
        String locPropKey = "app.locale";
        Locale sysloc = Locale.getDefault();
        // Explicit language setting primarily for testing purposes.
        String ploc = System.getProperty(locPropKey);
        // An app.locale system property, if set, bypasses matching and is used as a language-only
        // Locale.
        if (ploc != null) {
            return new Locale(ploc);
        }
        return matchLocale(sysloc, Configuration.getSupportedLocales());
    }
    
    // Returns null if no match.
    public static Locale matchLocale(Locale target, List<Locale> knownLocales) {
        // Uses the standard ResourceBundle lookup chain just to list candidate locales. The base
        // name is a dummy and no bundle is loaded.
        ResourceBundle.Control rbControl = 
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);
        String nonExistentBaseName = "bogus";
        Locale matchingLocale = null;
        boolean reachedRootLocaleMatch = false;
        Locale targetLocale = target;
        candidateSearch: while (targetLocale != null) {
          List<Locale> candidateLocales = rbControl.getCandidateLocales(nonExistentBaseName, targetLocale);
          for (Locale currentCandidateLocale : candidateLocales) {
            // For example, target fr_CA with known [en, fr] tries fr_CA, fr and ROOT in that
            // order, and returns fr.
            if (knownLocales.contains(currentCandidateLocale)) {
                if (currentCandidateLocale.equals(Locale.ROOT)) {
                  // A ROOT match is only remembered. A more specific match from the fallback
                  // locale still wins over it.
                  reachedRootLocaleMatch = true;
                } else {
                  matchingLocale = currentCandidateLocale;
                  break candidateSearch;
                }
            }
          }
          // Moves on to the default locale's chain. It becomes null once the target already is the
          // default, which ends the loop.
          targetLocale = rbControl.getFallbackLocale(nonExistentBaseName, targetLocale);
        }
        if (matchingLocale == null && reachedRootLocaleMatch) {
          matchingLocale = Locale.ROOT;
        }
        return matchingLocale;
    }
}
