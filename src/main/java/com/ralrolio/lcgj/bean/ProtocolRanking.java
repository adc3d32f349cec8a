/*
 * Holds a reply with a result code and message and a list of Ranking rows, each holding nickName,
 * headIcon and rcodeNum strings. This Ranking is a different nested class from
 * ProtocolMileageRanking.Ranking despite the shared simple name, so imports must pick the right
 * one.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Invitation ranking.
 */
public class ProtocolRanking implements Serializable {
	private String resultCode;
	private String resultMsg;
	private List<Ranking> list = new ArrayList<Ranking>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public List<Ranking> getList() {
		return list;
	}

	public void setList(List<Ranking> list) {
		this.list = list;
	}

	public static class Ranking implements Serializable {
		private String nickName;
		private String headIcon;
		/**
		 * Kept as text, so ordering rows by it numerically needs parsing: as Strings, "10" sorts
		 * before "9".
		 */
		private String rcodeNum;

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}

		public String getRcodeNum() {
			return rcodeNum;
		}

		public void setRcodeNum(String rcodeNum) {
			this.rcodeNum = rcodeNum;
		}
	}
}
