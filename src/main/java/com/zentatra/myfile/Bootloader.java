package com.zentatra.myfile;

import com.zentatra.myfile.license.Configuration;
import com.zentatra.myfile.license.LicensedRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Bootloader {

	public static void main(String[] args) throws IOException {
	    // Loaded into the system properties first, so any later System.getProperty lookup, such as
	    // app.locale in Global.getLocale, can see these values.
	    System.getProperties().putAll(readAppInformation());
	    
	    // Note that readConfiguration automatically sets the properties internally.
	    try (InputStream is = Bootloader.class.getResourceAsStream("/myfile_runner_configuration.properties")) {
	        Configuration.readConfiguration(is);
	    }
		// Runs only after the configuration above has replaced the defaults, so the runner reads
		// the overriding values.
		LicensedRunner.main(args);
	}
	
    private static Properties readAppInformation() throws IOException {
        Properties prop = new Properties();
        try (InputStream is = Bootloader.class.getResourceAsStream("/app_info.properties")) {
            prop.load(is);
        }
        return prop;
    }
}
