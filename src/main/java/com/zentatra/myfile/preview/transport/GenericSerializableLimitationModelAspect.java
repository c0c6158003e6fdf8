/*
 * Carries one limitation aspect in a form Gson can write and read: an aspect key plus a map of
 * string private data, with a version field. buildWithBasicInformation copies the key, name and
 * description from a live aspect, so an AspectSerializer can then fill in the private data map.
 * Only fields marked with Expose take part when the Gson instance excludes unannotated fields, as
 * the one in LimitationAspectTransport does.
 */
package com.zentatra.myfile.preview.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zentatra.myfile.preview.LimitationExceededException;
import com.zentatra.myfile.preview.LimitationModelAspect;

import java.util.HashMap;
import java.util.Map;

public class GenericSerializableLimitationModelAspect extends
		LimitationModelAspect {
	/**
	 * Written to JSON but never read back from it.
	 */
	@Expose(deserialize = false)
	@SerializedName("serializationVersion")
	private String serializationVersion = "1.0";
	/**
	 * Name and description are never written or read, so after a round trip they stay null unless
	 * a serializer sets them.
	 */
	@Expose(serialize = false, deserialize = false)
	private String aspectName;
	@Expose(serialize = false, deserialize = false)
	private String aspectDescription;
	@Expose
	@SerializedName("aspectKey")
	private String aspectKey;

	/**
	 * Starts as an empty mutable map, and the getter returns this same map, so serializers can
	 * fill it in place.
	 */
	@Expose
	@SerializedName("privateData")
	private Map<String, String> aspectPrivateData = new HashMap<String, String>();

	public static GenericSerializableLimitationModelAspect buildWithBasicInformation(
			LimitationModelAspect aspect) {
		GenericSerializableLimitationModelAspect gaspect = new GenericSerializableLimitationModelAspect();
		gaspect.aspectName = aspect.getAspectName();
		gaspect.aspectDescription = aspect.getAspectDescription();
		gaspect.aspectKey = aspect.getAspectKey();

		return gaspect;
	}

	@Override
	public String getAspectName() {
		return aspectName;
	}

	public void setAspectName(String aspectName) {
		this.aspectName = aspectName;
	}

	@Override
	public String getAspectDescription() {
		return aspectDescription;
	}

	public void setAspectDescription(String aspectDescription) {
		this.aspectDescription = aspectDescription;
	}

	@Override
	public String getAspectKey() {
		return aspectKey;
	}

	public void setAspectKey(String aspectKey) {
		this.aspectKey = aspectKey;
	}

	/**
	 * The quota methods are unsupported because this class only carries data; a serializer must
	 * rebuild the real aspect before any limitation check.
	 */
	@Override
	public Class<? extends LimitationExceededException> getTypedExceptionType() {
		throw new UnsupportedOperationException();
	}

	public Map<String, String> getAspectPrivateData() {
		return aspectPrivateData;
	}

	public void setAspectPrivateData(Map<String, String> aspectPrivateData) {
		this.aspectPrivateData = aspectPrivateData;
	}

	@Override
	protected Object consumeImpl(Object oldPerAspectQuota, Object quantity) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected LimitationExceededException checkLimitationImpl(
			Object perAspectQuota) {
		throw new UnsupportedOperationException();
	}
}
