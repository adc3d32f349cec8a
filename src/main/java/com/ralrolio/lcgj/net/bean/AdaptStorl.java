/*
 * Mirrors the geosearch JSON that ApiClient.fetchStores parses. status and total arrive as
 * strings, and contents holds one entry per store.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** Stores of a brand from the map cloud search; location is {longitude, latitude}. */
public class AdaptStorl implements Serializable {
	private String status;
	/**
	 * Text, so a count needs parsing, for example "12" to 12.
	 */
	private String total;
	private List<Contents> contents;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<Contents> getContents() {
		return contents;
	}

	public void setContents(List<Contents> contents) {
		this.contents = contents;
	}

	public static class Contents implements Serializable {
		private String title;
		private String address;
		private String tel;
		/**
		 * Two strings, longitude at index 0 and latitude at index 1, for example {"121.47",
		 * "31.23"}; they must be parsed before any distance math.
		 */
		private String[] location;
		/**
		 * distance keeps the text form, while distances is a separate double that stays 0 until
		 * something sets it.
		 */
		private String distance;
		private double distances;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String[] getLocation() {
			return location;
		}

		public void setLocation(String[] location) {
			this.location = location;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public double getDistances() {
			return distances;
		}

		public void setDistances(double distances) {
			this.distances = distances;
		}

	}
}
