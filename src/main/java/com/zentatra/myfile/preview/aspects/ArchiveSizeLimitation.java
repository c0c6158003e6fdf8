/*
 * Limits the total byte size accumulated for an archive to a fixed maximum. Each consume adds a
 * Long quantity to the running total stored under ASPECT_KEY, and a check reports
 * ArchiveSizeExceededException once that total goes above the maximum. The nested serializer turns
 * the maximum into a string entry of the generic transport form and back, and register installs
 * its singleton with LimitationAspectTransport.
 */
package com.zentatra.myfile.preview.aspects;

import com.zentatra.myfile.preview.Consumption;
import com.zentatra.myfile.preview.LimitationExceededException;
import com.zentatra.myfile.preview.LimitationModel;
import com.zentatra.myfile.preview.TypedLimitationModelAspect;
import com.zentatra.myfile.preview.transport.AspectSerializer;
import com.zentatra.myfile.preview.transport.GenericSerializableLimitationModelAspect;
import com.zentatra.myfile.preview.transport.LimitationAspectTransport;

import java.util.Map;

public class ArchiveSizeLimitation extends TypedLimitationModelAspect<Long, Long> {
	
	private static final String ASPECT_NAME = "Archive Size Limitation"; 
			
	private static final String ASPECT_DESCRIPTION = "No Description";

	private static final String ASPECT_KEY = "myfile.preview.limitationModel.aspect.archiveSizeLimitation";
	
	private static final String PDATA_LIMITATION_KEY = "limitation";

	private long limitation;	// MAX total file size in archive, in bytes
	
	public ArchiveSizeLimitation(long limitation) {
		super(Long.class, Long.class);
		this.limitation = limitation;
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
		return ArchiveSizeExceededException.class;
	}
	
	public static class ArchiveSizeExceededException extends LimitationExceededException {
		private static final long serialVersionUID = -4290440307505059824L;

		public ArchiveSizeExceededException(ArchiveSizeLimitation limitation, Long perAspectQuota) {
			super(String.format("Total file size in the target archive exceeds installed limitation (%s); current number of file in the target archive: %d", 
					getSizeString(limitation.limitation), perAspectQuota));
		}
		
		/**
		 * Picks the largest binary unit the value reaches and prints two decimals in the default
		 * locale, e.g. 1536 gives "1.50 KB" and 5242880 gives "5.00 MB"; the L on the last bound
		 * makes 1024^4 a long, as int arithmetic would overflow.
		 */
		private static String getSizeString(long size) {
			if (size < 1024) {
				return String.format("%d B", size);
			} else if (size < 1024 * 1024) {
				return String.format("%.2f KB", size / 1024d);
			} else if (size < 1024 * 1024 * 1024) {
				return String.format("%.2f MB", size / 1024d / 1024);
			} else if (size < 1024 * 1024 * 1024 * 1024L) {
				return String.format("%.2f GB", size / 1024d / 1024 / 1024);
			} else {
				return String.format("%.2f TB", size / 1024d / 1024 / 1024 / 1024);
			}
		}
	}

	@Override
	protected Long consumeImplTyped(Long oldPerAspectQuota, Long quantity) {
		// A missing entry means nothing consumed yet, so the total starts at 0; a null quantity
		// throws NullPointerException when unboxed.
		if (oldPerAspectQuota == null) {
			oldPerAspectQuota = 0L;
		}
		
		return oldPerAspectQuota + quantity;
	}

	@Override
	protected LimitationExceededException checkLimitationImplTyped(Long perAspectQuota) {
		if (perAspectQuota == null) {
			perAspectQuota = 0L;
		}
		
		// Strictly greater, so a total equal to the maximum passes: with limitation 100, a total
		// of 100 returns null and 101 returns the exception.
		if (perAspectQuota > limitation) {
			return new ArchiveSizeExceededException(this, perAspectQuota);
		}
		return null;
	}
	
	/**
	 * Forwards this class, so only ArchiveSizeLimitation aspects in the model, or subclasses, add
	 * the quantity.
	 */
	public static void consumeOnModel(LimitationModel model, Consumption quota, Long quantity) {
		model.consume(quota, ArchiveSizeLimitation.class, quantity);
	}
	
	public static class ArchiverSizeLimitationSerializer implements AspectSerializer<ArchiveSizeLimitation> {
		
		/**
		 * Allocate a singleton instance for the serializer... but not guaranteed; suppose 2 JVMs running in the same box.
		 */
		public static final ArchiverSizeLimitationSerializer INSTANCE = new ArchiverSizeLimitationSerializer();

		@Override
		public GenericSerializableLimitationModelAspect serialize(ArchiveSizeLimitation aspect) {
			GenericSerializableLimitationModelAspect gaspect = GenericSerializableLimitationModelAspect.buildWithBasicInformation(aspect); 
			
			Map<String, String> pdata = gaspect.getAspectPrivateData();
			// The maximum is kept as decimal text under "limitation", which deserialize parses
			// back.
			pdata.put(PDATA_LIMITATION_KEY, Long.toString(aspect.limitation));
			
			return gaspect;
		}

		@Override
		public ArchiveSizeLimitation deserialize(GenericSerializableLimitationModelAspect gaspect) {
			// Checking the key first gives a specific error, naming both keys, when a serialized
			// aspect of another kind is passed in.
			if (!gaspect.getAspectKey().equals(ASPECT_KEY)) {
				throw new IllegalArgumentException("Limitation Aspect type doesn't match. " + String.format("Our key: %s, their key: %s.", ASPECT_KEY, gaspect.getAspectKey()));
			}
			
			// Any failure here, including a missing entry (parseLong(null) throws
			// NumberFormatException) or non-numeric text, is rethrown as IllegalArgumentException
			// with the cause attached.
			try {
				Map<String, String> pdata = gaspect.getAspectPrivateData();
				String limitationStr = pdata.get(PDATA_LIMITATION_KEY);
				
				return new ArchiveSizeLimitation(Long.parseLong(limitationStr));
			} catch (Throwable ex) {
				throw new IllegalArgumentException("Format error when parsing Limitation Aspect", ex);
			}
		}

		@Override
		public String getAspectKey() {
			return ASPECT_KEY;
		}
		
		public static void register() {
			LimitationAspectTransport.getInstance().registerAspectSerializer(INSTANCE);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit value into an int by XOR of its high and low halves; with limitation 10
		// the result is 31 + 10 = 41.
		result = prime * result + (int) (limitation ^ (limitation >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArchiveSizeLimitation other = (ArchiveSizeLimitation) obj;
		// Equality depends only on the maximum, matching hashCode.
		if (limitation != other.limitation)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ArchiveSizeLimitation [limitation=" + limitation + "]";
	}
}
