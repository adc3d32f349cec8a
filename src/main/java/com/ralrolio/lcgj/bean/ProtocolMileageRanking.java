/*
 * Wraps a list of Ranking rows, each holding ranking, card and headIcon strings. The list starts
 * empty, and getList returns it by reference.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mileage ranking.
 */
public class ProtocolMileageRanking implements Serializable {
	private List<Ranking> list = new ArrayList<Ranking>();

	public List<Ranking> getList() {
		return list;
	}

	public void setList(List<Ranking> list) {
		this.list = list;
	}

	public static class Ranking implements Serializable {
		/**
		 * A String, so sorting rows by it compares text unless the caller parses it first: "10"
		 * sorts before "9".
		 */
		private String ranking;
		private String card;
		private String headIcon;

		public String getRanking() {
			return ranking;
		}

		public void setRanking(String ranking) {
			this.ranking = ranking;
		}

		public String getCard() {
			return card;
		}

		public void setCard(String card) {
			this.card = card;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}
	}
}
