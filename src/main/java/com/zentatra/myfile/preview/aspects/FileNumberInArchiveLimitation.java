/*
 * Limits how many files an archive may hold. Each consume adds an Integer count to the running
 * total stored under ASPECT_KEY, and a check reports FileNumberInArchiveExceededException once the
 * total passes the maximum. The nested serializer stores the maximum as text in the generic
 * transport form and parses it back, and register installs its singleton with
 * LimitationAspectTransport.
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

public class FileNumberInArchiveLimitation extends TypedLimitationModelAspect<Integer, Integer> {
	
	private static final String ASPECT_NAME = "File Number in Archive Limitation"; 
			
	private static final String ASPECT_DESCRIPTION = "No Description";

	private static final String ASPECT_KEY = "myfile.preview.limitationModel.aspect.fileNumberInArchive";
	
	private static final String PDATA_LIMITATION_KEY = "limitation";

	private int limitation;	// MAX file count in archive
	
	public FileNumberInArchiveLimitation(int limitation) {
		super(Integer.class, Integer.class);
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
		return FileNumberInArchiveExceededException.class;
	}
	
	public static class FileNumberInArchiveExceededException extends LimitationExceededException {
		private static final long serialVersionUID = -5060465107761731204L;

		public FileNumberInArchiveExceededException(FileNumberInArchiveLimitation limitation, int quota) {
			// %s renders the aspect through toString, so the message shows e.g.
			// "FileNumberInArchiveLimitation [limitation=50]" followed by the current count.
			super(String.format("File number in the target archive exceeds installed limitation (%s); current number of file in the target archive: %d", limitation, quota));
		}
	}

	@Override
	protected Integer consumeImplTyped(Integer oldPerAspectQuota, Integer quantity) {
		// No stored count yet is treated as 0; a null quantity throws NullPointerException on
		// unboxing, and sums beyond Integer.MAX_VALUE wrap to negative values.
		if (oldPerAspectQuota == null) {
			oldPerAspectQuota = 0;
		}
		
		return oldPerAspectQuota + quantity;
	}

	@Override
	protected LimitationExceededException checkLimitationImplTyped(Integer perAspectQuota) {
		if (perAspectQuota == null) {
			perAspectQuota = 0;
		}
		
		// Strict comparison: with limitation 50, a count of 50 passes and 51 returns the
		// exception.
		if (perAspectQuota > limitation) {
			return new FileNumberInArchiveExceededException(this, perAspectQuota);
		}
		return null;
	}
	
	/**
	 * Only aspects that are FileNumberInArchiveLimitation instances receive the count.
	 */
	public static void consumeOnModel(LimitationModel model, Consumption quota, Integer quantity) {
		model.consume(quota, FileNumberInArchiveLimitation.class, quantity);
	}
	
	public static class FileNumberInArchiveLimitationSerializer implements AspectSerializer<FileNumberInArchiveLimitation> {
		
		/**
		 * Allocate a singleton instance for the serializer... but not guaranteed; suppose 2 JVMs running in the same box.
		 */
		public static final FileNumberInArchiveLimitationSerializer INSTANCE = new FileNumberInArchiveLimitationSerializer();

		@Override
		public String getAspectKey() {
			return ASPECT_KEY;
		}

		@Override
		public GenericSerializableLimitationModelAspect serialize(FileNumberInArchiveLimitation aspect) {
			GenericSerializableLimitationModelAspect gaspect = GenericSerializableLimitationModelAspect.buildWithBasicInformation(aspect); 
			
			Map<String, String> pdata = gaspect.getAspectPrivateData();
			// Stored as decimal text under "limitation" for deserialize to parse.
			pdata.put(PDATA_LIMITATION_KEY, Integer.toString(aspect.limitation));
			
			return gaspect;
		}

		@Override
		public FileNumberInArchiveLimitation deserialize(GenericSerializableLimitationModelAspect gaspect) {
			// A mismatched key is rejected before any parsing, naming both keys.
			if (!gaspect.getAspectKey().equals(ASPECT_KEY)) {
				throw new IllegalArgumentException("Limitation Aspect type doesn't match. " + String.format("Our key: %s, their key: %s.", ASPECT_KEY, gaspect.getAspectKey()));
			}
			
			// A missing entry or bad text (Integer.parseInt throws NumberFormatException on null,
			// non-numeric input or values outside int range) is rewrapped as
			// IllegalArgumentException.
			try {
				Map<String, String> pdata = gaspect.getAspectPrivateData();
				String limitationStr = pdata.get(PDATA_LIMITATION_KEY);
				
				return new FileNumberInArchiveLimitation(Integer.parseInt(limitationStr));
			} catch (Throwable ex) {
				throw new IllegalArgumentException("Format error when parsing Limitation Aspect", ex);
			}
		}
		
		public static void register() {
			LimitationAspectTransport.getInstance().registerAspectSerializer(INSTANCE);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With limitation 50 the hash is 31 * 1 + 50 = 81.
		result = prime * result + limitation;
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
		FileNumberInArchiveLimitation other = (FileNumberInArchiveLimitation) obj;
		// Two instances are equal exactly when their maximums match.
		if (limitation != other.limitation)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FileNumberInArchiveLimitation [limitation=" + limitation + "]";
	}
}
