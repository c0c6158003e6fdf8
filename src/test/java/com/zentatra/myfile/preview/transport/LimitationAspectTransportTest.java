/*
 * Round-trips a limitation model through its JSON form on a shared transport, with one serializer
 * registered per aspect class; each aspect travels as a generic record holding a key and a map of
 * private data, and a serializer rejects records that are not its own or whose data it can't read.
 */
package com.zentatra.myfile.preview.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonSyntaxException;
import com.zentatra.myfile.preview.Consumption;
import com.zentatra.myfile.preview.LimitationModel;
import com.zentatra.myfile.preview.aspects.ArchiveSizeLimitation;
import com.zentatra.myfile.preview.aspects.FileNumberInArchiveLimitation;
import com.zentatra.myfile.preview.aspects.TimeLimitation;
import com.zentatra.myfile.preview.transport.LimitationAspectTransport.NoAssociatedSerializerRegisteredException;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class LimitationAspectTransportTest {

	/**
	 * getInstance gives a shared transport, so serializers registered or removed by one test are
	 * seen by the others.
	 */
	private final LimitationAspectTransport transport = LimitationAspectTransport.getInstance();

	@Before
	public void registerSerializers() {
		// Registered again before each test because missingSerializerIsReportedBothWays removes
		// the time serializer from the shared transport.
		ArchiveSizeLimitation.ArchiverSizeLimitationSerializer.register();
		FileNumberInArchiveLimitation.FileNumberInArchiveLimitationSerializer.register();
		TimeLimitation.TimeLimitationSerializer.register();
	}

	@Test
	public void modelTravelsAsJsonAndBack() throws Exception {
		LimitationModel model = new LimitationModel();
		// 5368709120 bytes is past the int range, which checks that the size travels as a long.
		model.addLimitationAspect(new ArchiveSizeLimitation(5368709120L));
		model.addLimitationAspect(new FileNumberInArchiveLimitation(7));
		model.addLimitationAspect(new TimeLimitation(new Date(123456789L)));

		String json = transport.serializeLimitationModel(model);
		LimitationModel back = transport.deserializeLimitationModel(json);

		// Only the first two aspects are compared with equals.
		assertEquals(model.getLimitationAspects().subList(0, 2), back.getLimitationAspects().subList(0, 2));
		// TimeLimitation has no equals: its last day is seen through the check.
		Consumption consumption = new Consumption();
		TimeLimitation.consumeOnModel(back, consumption, new Date(123456789L));
		// The restored last day is 123456789 ms: that instant passes and one millisecond later
		// fails, so the date came back exactly.
		assertEquals(0, back.checkLimitation(consumption).length);
		TimeLimitation.consumeOnModel(back, consumption, new Date(123456790L));
		assertEquals(1, back.checkLimitation(consumption).length);
		assertEquals(false, json.contains("Archive Size Limitation"));
	}

	@Test
	public void missingSerializerIsReportedBothWays() throws Exception {
		LimitationModel model = new LimitationModel();
		model.addLimitationAspect(new TimeLimitation(new Date(0)));
		// Serialized while the time serializer is still registered, so this JSON is available for
		// the failing deserialization below.
		String json = transport.serializeLimitationModel(model);

		// With no serializer for TimeLimitation, both directions throw
		// NoAssociatedSerializerRegisteredException.
		transport.removeAspectSerializer(TimeLimitation.TimeLimitationSerializer.INSTANCE);
		try {
			transport.serializeLimitationModel(model);
			fail();
		} catch (NoAssociatedSerializerRegisteredException expected) {
		}
		try {
			transport.deserializeLimitationModel(json);
			fail();
		} catch (NoAssociatedSerializerRegisteredException expected) {
		}
	}

	@Test
	public void wrongKeyOrBadPrivateDataIsRejected() {
		GenericSerializableLimitationModelAspect files = FileNumberInArchiveLimitation.FileNumberInArchiveLimitationSerializer.INSTANCE
				.serialize(new FileNumberInArchiveLimitation(3));
		GenericSerializableLimitationModelAspect badSize = ArchiveSizeLimitation.ArchiverSizeLimitationSerializer.INSTANCE
				.serialize(new ArchiveSizeLimitation(3));
		// A limit that is not a number makes the size serializer refuse the record.
		badSize.getAspectPrivateData().put("limitation", "three");
		GenericSerializableLimitationModelAspect noDay = TimeLimitation.TimeLimitationSerializer.INSTANCE
				.serialize(new TimeLimitation(new Date(0)));
		// Emptying the private data removes the last day from the record.
		noDay.getAspectPrivateData().clear();

		// Each case must throw IllegalArgumentException: a file-count record given to the size
		// serializer, a non-numeric size, and a time record with no day.
		for (Runnable bad : Arrays.<Runnable>asList(
				() -> ArchiveSizeLimitation.ArchiverSizeLimitationSerializer.INSTANCE.deserialize(files),
				() -> ArchiveSizeLimitation.ArchiverSizeLimitationSerializer.INSTANCE.deserialize(badSize),
				() -> TimeLimitation.TimeLimitationSerializer.INSTANCE.deserialize(noDay))) {
			try {
				bad.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			transport.deserializeLimitationModel("not a model");
			fail();
		} catch (JsonSyntaxException | NoAssociatedSerializerRegisteredException expected) {
			// Text that is not JSON fails while being parsed, before any serializer is looked up.
			assertEquals(JsonSyntaxException.class, expected.getClass());
		}
	}
}
