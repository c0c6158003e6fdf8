/*
 * Holds each aspect's consumption value under that aspect's key in a thread-safe map;
 * LimitationModelAspect reads it before checks and overwrites it after consumption.
 */
package com.zentatra.myfile.preview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Consumption {
	
	private Map<String, Object> perAspectConsumptions;	// map<perAspectQuotaKey, perAspectQuota> 
	
	{
		perAspectConsumptions = new ConcurrentHashMap<>();
	}
	
	public Object getAspectConsumption(String aspectKey) {
		return perAspectConsumptions.get(aspectKey);
	}

	public void setAspectConsumption(String aspectKey, Object newConsumption) {
		// ConcurrentHashMap rejects null keys and values, so storing a null consumption throws
		// NullPointerException.
		perAspectConsumptions.put(aspectKey, newConsumption);
	}
}
