package com.w3i.offerwall.enums;

/**
 * enum for matching conversion status code with enums 
 */
public enum ConversionStatus {

	/** Any new status added must have a priority number by which users are ordered. */
	EXPIRED(3, 2),
	/**
	 * The first argument is the status code sent by the server; the second is the sort priority.
	 * PENDING has the lowest priority value, 0.
	 */
	VERIFIED(1, 1),
	PENDING(2, 0),
	
	/** UNKNOWN must be last one in the list because if the list is sorted with priorities, 
	 * unknown status appears in bottom if we give priority lower than other status. */
	UNKNOWN(0, 3);
	
	private int statusCode = 0;
	private int priority = 0;
	
	private ConversionStatus(int status, int priority){
		statusCode = status;
		this.priority = priority;
	}
	
	/**
	 * @return the status code of this ConversionStatus
	 */
	public int getStatusCode(){
		return statusCode;
	}
	
	/**
	 * @param statusCode status code returned from server
	 * @return corresponding ConversionStatus enum
	 */
	public static ConversionStatus getStatus(Integer statusCode){
		// A null code, or one that matches no constant, yields UNKNOWN, so callers never get null
		// back.
		if(statusCode != null){
			for (ConversionStatus status : ConversionStatus.values()) {
				if(status.getStatusCode() == statusCode.intValue())
					return status;
			}
		}
		
		return UNKNOWN;
	}
	
	/**
	 * @return a unique priority number of this status
	 */
	public int getPriority(){
		return priority;
	}
	
	/**
	 * @return total number of ConversionStatus statuses 
	 */
	public static int getStatusCount(){		
		return ConversionStatus.values().length;
	}
}
