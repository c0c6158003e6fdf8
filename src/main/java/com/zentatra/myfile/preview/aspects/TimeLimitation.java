/*
 * Ends an evaluation period after a fixed last day. consume stores the caller's date under
 * ASPECT_KEY, replacing any earlier one, and a check compares that stored date against lastDay,
 * or, when none is stored, the current date with its time of day removed. The nested serializer
 * carries lastDay as epoch milliseconds in the generic transport form.
 */
package com.zentatra.myfile.preview.aspects;

import com.zentatra.myfile.preview.Consumption;
import com.zentatra.myfile.preview.LimitationExceededException;
import com.zentatra.myfile.preview.LimitationModel;
import com.zentatra.myfile.preview.TypedLimitationModelAspect;
import com.zentatra.myfile.preview.transport.AspectSerializer;
import com.zentatra.myfile.preview.transport.GenericSerializableLimitationModelAspect;
import com.zentatra.myfile.preview.transport.LimitationAspectTransport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TimeLimitation extends TypedLimitationModelAspect<Date, Date> {
	
	private static final String ASPECT_NAME = "Time Limitation"; 
			
	private static final String ASPECT_DESCRIPTION = "No Description";

	private static final String ASPECT_KEY = "myfile.preview.limitationModel.aspect.timeLimitation";
	
	public static final String PDATA_LAST_DAY_KEY = "lastDay";
	
	/**
	 * Compared with Date.after, so any instant later than this one counts as over the limit.
	 */
	private Date lastDay;
	
	public TimeLimitation(Date lastDay) {
		super(Date.class, Date.class);
		this.lastDay = lastDay;
	}

	@Override
	public String getAspectName() {
		return ASPECT_NAME;
	}

	@Override
	public String getAspectDescription() {
		return ASPECT_DESCRIPTION;
	}
	
	@Override
	public String getAspectKey() {
		return ASPECT_KEY;
	}
	
	@Override
	public Class<? extends LimitationExceededException> getTypedExceptionType() {
		return TimeExceededException.class;
	}
	
	public static class TimeExceededException extends LimitationExceededException {
		private static final long serialVersionUID = -912592024156424660L;

		public TimeExceededException(TimeLimitation limitation, Date perAspectQuota) {
			super(String.format("Evaluation time limit reached. Last day for evaluation: %s, but today is %s", limitation.lastDay, perAspectQuota));
		}
	}
	
	public static class TimeLimitationSerializer implements AspectSerializer<TimeLimitation> {

		/**
		 * Allocate a singleton instance for the serializer... but not guaranteed; suppose 2 JVMs running in the same box.
		 */
		public static final TimeLimitationSerializer INSTANCE = new TimeLimitationSerializer();

		@Override
		public String getAspectKey() {
			return ASPECT_KEY;
		}

		@Override
		public GenericSerializableLimitationModelAspect serialize(TimeLimitation aspect) {
			GenericSerializableLimitationModelAspect gaspect = GenericSerializableLimitationModelAspect.buildWithBasicInformation(aspect); 
			
			Map<String, String> pdata = gaspect.getAspectPrivateData();
			// getTime gives milliseconds since the epoch, written as decimal text so deserialize
			// can rebuild an equal Date.
			pdata.put(PDATA_LAST_DAY_KEY, Long.toString(aspect.lastDay.getTime()));
			
			return gaspect;
		}

		@Override
		public TimeLimitation deserialize(GenericSerializableLimitationModelAspect gaspect) {
			if (!gaspect.getAspectKey().equals(ASPECT_KEY)) {
				throw new IllegalArgumentException("Limitation Aspect type doesn't match. " + String.format("Our key: %s, their key: %s.", ASPECT_KEY, gaspect.getAspectKey()));
			}
			
			// A missing entry or non-numeric text makes parseLong throw, and any such failure is
			// rewrapped as IllegalArgumentException.
			try {
				Map<String, String> pdata = gaspect.getAspectPrivateData();
				String lastDayStr = pdata.get(PDATA_LAST_DAY_KEY);
				
				return new TimeLimitation(new Date(Long.parseLong(lastDayStr)));
			} catch (Throwable ex) {
				throw new IllegalArgumentException("Format error when parsing Limitation Aspect", ex);
			}
		}
		
		public static void register() {
			LimitationAspectTransport.getInstance().registerAspectSerializer(INSTANCE);
		}
	}

	@Override
	protected Date consumeImplTyped(Date oldPerAspectQuota, Date today) {
		// The previous date is ignored; the newest date passed in simply replaces it.
		return today;
	}

	@Override
	protected LimitationExceededException checkLimitationImplTyped(Date today) {
		if (today == null) {
			// Formatting to year/month/day and parsing back yields midnight of the current day in
			// the default time zone; a stored date is used as given, without this stripping.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd"); 
			try {
				today = df.parse(df.format(new Date())); // Strip out HH/mm/ss
			} catch (ParseException e) {
				throw new RuntimeException("Contact customer service please: " + e);
			}
		}
		
		// If lastDay is midnight of some day, the stripped date for that same day equals it and
		// passes, while the next day fails.
		if (today.after(lastDay)) {
			return new TimeExceededException(this, today);
		}
		return null;
	}
	
	/**
	 * Only TimeLimitation aspects in the model record the date.
	 */
	public static void consumeOnModel(LimitationModel model, Consumption quota, Date today) {
		model.consume(quota, TimeLimitation.class, today);
	}
}
