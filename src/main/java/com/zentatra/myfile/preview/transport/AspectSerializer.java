package com.zentatra.myfile.preview.transport;

import com.zentatra.myfile.preview.LimitationModelAspect;

/**
 * Converts one aspect type to and from the generic form. Lookup in the transport registry uses
 * getAspectKey.
 */
public interface AspectSerializer<AspectType extends LimitationModelAspect> {
	/**
	 * The key of aspect that this serializer handles.
	 * 
	 * The returned value will be used as primary key when searching for
	 * {@linkplain AspectSerializer}
	 */
	String getAspectKey();

	GenericSerializableLimitationModelAspect serialize(AspectType aspect);

	AspectType deserialize(GenericSerializableLimitationModelAspect gaspect);
}
