/*
 * Pairs one First category with a list of Second sub-categories; both nested types hold only an id
 * and a name.
 */
package com.ralrolio.lcgj.net.bean.shopHomepage;

import java.io.Serializable;
import java.util.List;

/** A store category with its sub-categories. */
public class CategoryResult implements Serializable {
	private First first;
	/**
	 * Null until set and not tied to first, so a First can be present with no Second list.
	 */
	private List<Second> second;

	public First getFirst() {
		return first;
	}

	public void setFirst(First first) {
		this.first = first;
	}

	public List<Second> getSecond() {
		return second;
	}

	public void setSecond(List<Second> second) {
		this.second = second;
	}

	/**
	 * First and Second have the same fields but are separate types, so one cannot be passed where
	 * the other is expected.
	 */
	public static class First implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	public static class Second implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
