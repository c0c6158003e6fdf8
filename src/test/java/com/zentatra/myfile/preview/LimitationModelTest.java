/*
 * Exercises the limitation model: aspects for archive size, file count and a last day are added to
 * a model, consumption is recorded per aspect key in a Consumption, and a check returns one
 * exception per exceeded aspect, in the order the aspects were added.
 */
package com.zentatra.myfile.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zentatra.myfile.preview.aspects.ArchiveSizeLimitation;
import com.zentatra.myfile.preview.aspects.FileNumberInArchiveLimitation;
import com.zentatra.myfile.preview.aspects.TimeLimitation;

import java.util.Date;

import org.junit.Test;

public class LimitationModelTest {

	@Test
	public void checkLimitationListsEveryExceededAspect() {
		LimitationModel model = new LimitationModel();
		model.addLimitationAspect(new ArchiveSizeLimitation(100));
		model.addLimitationAspect(new FileNumberInArchiveLimitation(2));
		model.addLimitationAspect(new TimeLimitation(new Date(1000)));
		Consumption consumption = new Consumption();

		// consumeOnModel records the amount for each aspect of that class found in the model.
		ArchiveSizeLimitation.consumeOnModel(model, consumption, 60L);
		FileNumberInArchiveLimitation.consumeOnModel(model, consumption, 2);
		TimeLimitation.consumeOnModel(model, consumption, new Date(1000));
		// 60 of 100 bytes, 2 of 2 files and the last day itself are all within bounds, so nothing
		// is reported.
		assertEquals(0, model.checkLimitation(consumption).length);

		ArchiveSizeLimitation.consumeOnModel(model, consumption, 50L);
		FileNumberInArchiveLimitation.consumeOnModel(model, consumption, 1);
		TimeLimitation.consumeOnModel(model, consumption, new Date(1001));
		LimitationExceededException[] exceeded = model.checkLimitation(consumption);

		// Sizes add up to 110 > 100, files to 3 > 2, and the date 1001 is past the last day 1000,
		// so all three aspects fail.
		assertEquals(3, exceeded.length);
		assertTrue(exceeded[0] instanceof ArchiveSizeLimitation.ArchiveSizeExceededException);
		assertTrue(exceeded[1] instanceof FileNumberInArchiveLimitation.FileNumberInArchiveExceededException);
		assertTrue(exceeded[2] instanceof TimeLimitation.TimeExceededException);
		// Size consumption accumulates, 60 + 50 = 110, under the aspect's key, which a limit of 0
		// finds just the same.
		assertEquals(110L, consumption.getAspectConsumption(new ArchiveSizeLimitation(0).getAspectKey()));
	}

	@Test
	public void limitsAreStrictAndNothingConsumedPasses() {
		Consumption consumption = new Consumption();
		ArchiveSizeLimitation size = new ArchiveSizeLimitation(100);
		assertNull(size.checkLimitation(consumption));
		size.consume(consumption, 100L);
		// Limits are inclusive: exactly 100 of 100 bytes passes, one byte more fails and the
		// message shows the limit as "100 B".
		assertNull(size.checkLimitation(consumption));
		size.consume(consumption, 1L);
		assertTrue(size.checkLimitation(consumption).getMessage().contains("100 B"));

		// With no date consumed, today is checked: a last day in the past is exceeded.
		assertTrue(new TimeLimitation(new Date(0)).checkLimitation(consumption) != null);
		// A last day of Long.MAX_VALUE milliseconds is never in the past.
		assertNull(new TimeLimitation(new Date(Long.MAX_VALUE)).checkLimitation(consumption));
	}

	@Test
	public void consumeReachesOnlyAspectsOfTheGivenClassAndRemoveMatchesByValue() {
		LimitationModel model = new LimitationModel();
		model.addLimitationAspect(new FileNumberInArchiveLimitation(1));
		Consumption consumption = new Consumption();

		ArchiveSizeLimitation.consumeOnModel(model, consumption, 500L);
		// No ArchiveSizeLimitation is in the model, so nothing was recorded under its key.
		assertNull(consumption.getAspectConsumption(new ArchiveSizeLimitation(0).getAspectKey()));

		model.removeLimitationAspect(new FileNumberInArchiveLimitation(1));
		// Removal finds the aspect by equality with a new instance, not by identity.
		assertArrayEquals(new Object[0], model.getLimitationAspects().toArray());
	}
}
