/*
 * Adapts the Object-based hooks of LimitationModelAspect to typed hooks: consumeImpl and
 * checkLimitationImpl cast their arguments to the generic parameters and call consumeImplTyped and
 * checkLimitationImplTyped. The casts are unchecked because of erasure, so a value of the wrong
 * type surfaces as ClassCastException only where the subclass uses it.
 */
package com.zentatra.myfile.preview;

public abstract class TypedLimitationModelAspect<PerAspectQuotaType, PerAspectQuotaQuantityType> extends LimitationModelAspect {

	private Class<?> perAspectConsumptionType;
	
	private Class<?> perAspectConsumptionQuantityType;
	
	/**
	 * Subclasses pass the runtime classes matching their type parameters, since erasure leaves
	 * them unavailable otherwise; the getters expose them.
	 */
	protected TypedLimitationModelAspect(Class<?> perAspectConsumptionType,
			Class<?> perAspectConsumptionQuantityType) {
		super();
		this.perAspectConsumptionType = perAspectConsumptionType;
		this.perAspectConsumptionQuantityType = perAspectConsumptionQuantityType;
	}
	
	public Class<?> getPerAspectConsumptionType() {
		return perAspectConsumptionType;
	}
	
	public Class<?> getPerAspectConsumptionQuantityType() {
		return perAspectConsumptionQuantityType;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Object consumeImpl(Object oldPerAspectConsumption, Object quantity) {
		
		return consumeImplTyped(
				(PerAspectQuotaType) oldPerAspectConsumption,
				(PerAspectQuotaQuantityType) quantity);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected LimitationExceededException checkLimitationImpl(Object perAspectConsumption) {
		
		return checkLimitationImplTyped(
				(PerAspectQuotaType) perAspectConsumption);
	}

	protected abstract PerAspectQuotaType consumeImplTyped(PerAspectQuotaType oldPerAspectQuota, PerAspectQuotaQuantityType quantity);
	
	protected abstract LimitationExceededException checkLimitationImplTyped(PerAspectQuotaType perAspectQuota);
}
