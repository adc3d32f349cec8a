/*
 * Holds one Resource per share channel, each carrying a status, title, extension, url and image.
 * Channels are independent fields that stay null when the answer omits them. getResource builds a
 * standalone Resource for a target made on the device rather than received.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Share targets of a page; a target shows when its status is "1".
 */
public class ProtocoShareResources implements Serializable {
	private Resource qq;
	private Resource sms;
	private Resource wechat;
	private Resource wechatmoments;
	private Resource weibo;

	public Resource getQq() {
		return qq;
	}

	public void setQq(Resource qq) {
		this.qq = qq;
	}

	public Resource getSms() {
		return sms;
	}

	public void setSms(Resource sms) {
		this.sms = sms;
	}

	public Resource getWechat() {
		return wechat;
	}

	public void setWechat(Resource wechat) {
		this.wechat = wechat;
	}

	public Resource getWechatmoments() {
		return wechatmoments;
	}

	public void setWechatmoments(Resource wechatmoments) {
		this.wechatmoments = wechatmoments;
	}

	public Resource getWeibo() {
		return weibo;
	}

	public void setWeibo(Resource weibo) {
		this.weibo = weibo;
	}

	/**
	 * A share target built on the device (not from the server); it is shown (status "1").
	 */
	public Resource getResource(String title, String extension, String url, String img) {
		// getResource reads none of this object's fields, so even an empty instance can build
		// targets. The result is not stored in any channel; it must be passed to the matching
		// setter, such as setWechat, to be included.
		Resource r = new Resource();
		r.setStatus("1");
		r.setTitle(title);
		r.setExtension(extension);
		r.setUrl(url);
		r.setImg(img);
		return r;
	}

	public static class Resource implements Serializable {
		/**
		 * Held as a String, so the check is on text: null or any other text means hidden.
		 */
		private String status;
		private String title;
		private String extension;
		private String url;
		private String img;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getExtension() {
			return extension;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}
	}
}
