/*
 * Converts a LimitationModel to and from a JSON string through a shared singleton that holds a
 * registry of AspectSerializer objects keyed by aspect key. Serializing maps each aspect to its
 * generic form with the serializer registered for its key, then wraps the results in a
 * LimitationAspectPack. Deserializing parses the pack and maps each generic aspect back through
 * the same registry before building a new model. A serializer must be registered for every key
 * present before either call, or NoAssociatedSerializerRegisteredException is thrown.
 */
package com.zentatra.myfile.preview.transport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zentatra.myfile.preview.LimitationModel;
import com.zentatra.myfile.preview.LimitationModelAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LimitationAspectTransport {
	/**
	 * Protected, so only subclasses can create instances besides INSTANCE.
	 */
	protected LimitationAspectTransport() {
	};

	private static LimitationAspectTransport INSTANCE = new LimitationAspectTransport();

	public static LimitationAspectTransport getInstance() {
		return INSTANCE;
	}

	/**
	 * The JSON is an object holding one limitationAspects array; the no-argument constructor gives
	 * an empty array when the input has no such array.
	 */
	public static class LimitationAspectPack {
		@Expose
		@SerializedName("limitationAspects")
		GenericSerializableLimitationModelAspect[] aspects;

		public LimitationAspectPack() {
			aspects = new GenericSerializableLimitationModelAspect[0];
		}

		public LimitationAspectPack(
				Collection<GenericSerializableLimitationModelAspect> coll) {
			aspects = coll
					.toArray(new GenericSerializableLimitationModelAspect[coll
							.size()]);
		}
	}

	/**
	 * Only Expose-annotated fields are written or read, which keeps the name and description of
	 * the generic aspects out of the JSON.
	 */
	private static final Gson GSON = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation().create();

	private final Map<String, AspectSerializer<? extends LimitationModelAspect>> serializerRegistry = new ConcurrentHashMap<String, AspectSerializer<? extends LimitationModelAspect>>();

	public void registerAspectSerializer(
			AspectSerializer<? extends LimitationModelAspect> serializer) {
		// A later serializer with the same key replaces the earlier one.
		serializerRegistry.put(serializer.getAspectKey(), serializer);
	}

	public void removeAspectSerializer(
			AspectSerializer<? extends LimitationModelAspect> serializer) {
		// Removes the entry only while this exact instance is still registered, so a newer
		// serializer for the same key is kept.
		if (serializerRegistry.get(serializer.getAspectKey()) == serializer) {
			serializerRegistry.remove(serializer.getAspectKey());
		}
	}

	public void removeAspectSerializer(String aspectKey) {
		serializerRegistry.remove(aspectKey);
	}

	public static class NoAssociatedSerializerRegisteredException extends
			Exception {
		private static final long serialVersionUID = -6167775992381231804L;

		public NoAssociatedSerializerRegisteredException(String aspectKey) {
			super(String.format("Missing serializer in registry for %s",
					aspectKey));
		}
	}

	/**
	 * Serialize a {@link LimitationModel} to a string. This method relies on
	 * the registering of all existing {@link LimitationModelAspect}
	 */
	public String serializeLimitationModel(LimitationModel model)
			throws NoAssociatedSerializerRegisteredException {
		List<LimitationModelAspect> aspects = model.getLimitationAspects();
		ArrayList<GenericSerializableLimitationModelAspect> gaspects = new ArrayList<GenericSerializableLimitationModelAspect>();
		for (LimitationModelAspect aspect : aspects) {
			// The raw type lets any aspect be passed to serialize whatever the serializer's type
			// parameter; the key lookup is what pairs them.
			@SuppressWarnings("rawtypes")
			AspectSerializer serializer = serializerRegistry.get(aspect
					.getAspectKey());
			// The first aspect without a serializer aborts the whole call, and no string is
			// produced.
			if (serializer == null) {
				throw new NoAssociatedSerializerRegisteredException(
						aspect.getAspectKey());
			}
			gaspects.add(serializer.serialize(aspect));
		}

		LimitationAspectPack pack = new LimitationAspectPack(gaspects);
		synchronized (GSON) {
			return GSON.toJson(pack);
		}
	}

	/**
	 * Deserialize a String into a limitation model. This method relies on the
	 * registering of all existing {@link LimitationModelAspect}
	 */
	public LimitationModel deserializeLimitationModel(String serializedForm)
			throws NoAssociatedSerializerRegisteredException,
			JsonSyntaxException {
		GenericSerializableLimitationModelAspect[] gaspects;
		synchronized (GSON) {
			LimitationAspectPack pack = GSON.fromJson(serializedForm,
					LimitationAspectPack.class);
			gaspects = pack.aspects;
		}

		ArrayList<LimitationModelAspect> aspects = new ArrayList<LimitationModelAspect>(
				gaspects.length);
		// All aspects are converted before the model is built, so a missing serializer fails
		// before any LimitationModel exists; aspects keep the order of the JSON array.
		for (GenericSerializableLimitationModelAspect gaspect : gaspects) {
			AspectSerializer<? extends LimitationModelAspect> serializer = serializerRegistry
					.get(gaspect.getAspectKey());
			if (serializer == null) {
				throw new NoAssociatedSerializerRegisteredException(
						gaspect.getAspectKey());
			}
			LimitationModelAspect aspect = serializer.deserialize(gaspect);
			aspects.add(aspect);
		}

		LimitationModel limitationModel = new LimitationModel();
		for (LimitationModelAspect aspect : aspects) {
			limitationModel.addLimitationAspect(aspect);
		}

		return limitationModel;
	}
}
