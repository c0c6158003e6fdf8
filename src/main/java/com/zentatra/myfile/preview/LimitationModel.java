/*
 * Keeps an ordered, synchronized list of limitation aspects and runs them against one Consumption.
 * checkLimitation asks every aspect for a violation and collects those returned, while consume
 * passes a quantity only to aspects of a given class. Both loops walk an array copy of the list,
 * so other threads may add or remove aspects meanwhile.
 */
package com.zentatra.myfile.preview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LimitationModel {

	private List<LimitationModelAspect> aspects;
	
	{
		aspects = Collections.synchronizedList(new ArrayList<>());
	}
	
	public void addLimitationAspect(LimitationModelAspect aspect) {
		aspects.add(aspect);
	}
	
	public void removeLimitationAspect(LimitationModelAspect aspect) {
		aspects.remove(aspect);
	}
	
	/**
	 * Returns a read-only view backed by the live list, not a copy.
	 */
	public List<LimitationModelAspect> getLimitationAspects() {
		return Collections.unmodifiableList(aspects);
	}
	
	public LimitationExceededException[] checkLimitation(Consumption quota) {
		ArrayList<LimitationExceededException> exceedings = new ArrayList<>();
		
		for (LimitationModelAspect aspect : aspects.toArray(new LimitationModelAspect[aspects.size()])) {
			LimitationExceededException exp;
			if ((exp = aspect.checkLimitation(quota)) != null) {
				exceedings.add(exp);
			}
		}
		
		return exceedings.toArray(new LimitationExceededException[exceedings.size()]);
	}
	
	public void consume(Consumption quota, Class<? extends LimitationModelAspect> aspectClass, Object quantity) {
		
		for (LimitationModelAspect aspect : aspects.toArray(new LimitationModelAspect[aspects.size()])) {
			// isInstance also matches subclasses of aspectClass, and each matching aspect updates
			// the entry under its own key.
			if (aspectClass.isInstance(aspect)) {
				aspect.consume(quota, quantity);
			}
		}
	}
}
