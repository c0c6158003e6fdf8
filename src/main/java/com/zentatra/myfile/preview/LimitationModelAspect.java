/*
 * Base for one limitation rule whose consumption lives in a Consumption under the rule's key.
 * checkLimitation and consume look that value up, which is null before the first consume, and hand
 * it to the subclass hooks; consume then writes the hook's result back under the same key.
 */
package com.zentatra.myfile.preview;

public abstract class LimitationModelAspect {
	public abstract String getAspectName();
	public abstract String getAspectDescription();
	
	public abstract String getAspectKey();
	
	public abstract Class<? extends LimitationExceededException> getTypedExceptionType();
	
	public LimitationExceededException checkLimitation(Consumption quota) {
		Object aspectConsumption = quota.getAspectConsumption(getAspectKey());
		return checkLimitationImpl(aspectConsumption);
	}
	
	public void consume(Consumption quota, Object quantity) {
		String aspectKey = getAspectKey();
		Object oldPerAspectConsumption = quota.getAspectConsumption(aspectKey);
		
		Object newPerAspectConsumption = consumeImpl(oldPerAspectConsumption, quantity);
		quota.setAspectConsumption(aspectKey, newPerAspectConsumption);
	}
	
	protected abstract Object consumeImpl(Object oldPerAspectConsumption, Object quantity);
	
	protected abstract LimitationExceededException checkLimitationImpl(Object perAspectConsumption);
}
