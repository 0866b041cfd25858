package com.melrolix.sso.efficient.common.pool;

/**
 * Configuration for abandoned db connection cleanup.
 * 
 */
public class AbandonedConfig {
	/**
	 * Determines if abandoned object removal is configured for this pool.
	 * Default: true.
	 */
	private boolean removeAbandoned = true;
	public boolean getRemoveAbandoned() {
		return removeAbandoned;
	}
	public void setRemoveAbandoned(boolean removeAbandoned) {
		this.removeAbandoned = removeAbandoned;
	}

	/**
	 * Timeout in seconds before an abandoned object can be removed.
	 * Default: 600 秒
	 */
	private int removeAbandonedTimeout = 10*60;
	/**
	 * Value is in seconds, so the default 10*60 means ten minutes before an object counts as
	 * abandoned.
	 */
	public int getRemoveAbandonedTimeout() {
		return removeAbandonedTimeout;
	}
	public void setRemoveAbandonedTimeout(int removeAbandonedTimeout) {
		this.removeAbandonedTimeout = removeAbandonedTimeout;
	}

	/**
	 * Determines whether or not to log stack traces for application code which
	 * abandoned an object. Logging of abandoned objects adds overhead for every
	 * object created because a stack trace has to be generated. Default: true.
	 */
	private boolean logAbandoned = true;
	public boolean getLogAbandoned() {
		return logAbandoned;
	}
	public void setLogAbandoned(boolean logAbandoned) {
		this.logAbandoned = logAbandoned;
	}
	
	
	
	
}
