package com.zentatra.myfile.license;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class Configuration {
	
	static {
		try {
			// Loads the default configuration when the class is first used. A later
			// readConfiguration call replaces it entirely.
			try (InputStream is = Configuration.class.getResourceAsStream("/runner_configuration.properties")) {
				readConfiguration(is);
			}
		} catch (IOException e) {
			// This is a fatal error.
			throw new RuntimeException(e);
		}
	}
	
	private Configuration() {}

	private static Properties conf;
	
	// Main work method.
	public static void readConfiguration(InputStream is) throws IOException {
		// A fresh Properties object is used, so keys from an earlier load are not merged or kept.
		conf = new Properties();
		conf.load(is);
	}

	public static String getProductId() {
		return conf.getProperty("app.productId");
	}

	public static String getMainClass() {
		return conf.getProperty("runner.mainClass");
	}
	
	public static String getEncryptedJarCp() {
		return conf.getProperty("runner.encryptedJarCp");
	}

	public static String getEncryptedJarSignatureCp() {
		return conf.getProperty("runner.encryptedJarSignatureCp");
	}
	
	public static String getRegistrationEndpoint() {
		return conf.getProperty("runner.registrationEndpoint");
	}

	public static String getEvaluationEndpoint() {
		return conf.getProperty("runner.evaluationEndpoint");
	}

    public static List<Locale> getSupportedLocales() {
        List<Locale> locales = new ArrayList<Locale>();
        String localesString = conf.getProperty("app.supportedLocales");
        // Each comma-separated token becomes a language-only Locale, untrimmed. For example,
        // "en,fr" gives [en, fr].
        for (String localeString: localesString.split(",")) {
            Locale locale = new Locale(localeString);
            locales.add(locale);
        }
        return locales;
    }

}
