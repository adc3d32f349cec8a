/*
 * Holds an outer type string and a single VersionResult object, not a list; the inner object has
 * its own type field, separate from the outer one.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** Answer to the version check: result type "1" up to date, "2"/"3" an update (iscompulsively "1" forced). */
public class VersionCheck implements Serializable {
	private String type;
	/**
	 * Null until set, so result.getType() needs a null check first.
	 */
	private VersionResult result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public VersionResult getResult() {
		return result;
	}

	public void setResult(VersionResult result) {
		this.result = result;
	}

	public static class VersionResult implements Serializable {
		private String type;
		private String version;
		/**
		 * A String flag, so the forced case is a text comparison with "1".
		 */
		private String iscompulsively;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getIscompulsively() {
			return iscompulsively;
		}

		public void setIscompulsively(String iscompulsively) {
			this.iscompulsively = iscompulsively;
		}

	}
}
