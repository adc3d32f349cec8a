/*
 * Turns each backend operation into one blocking OkHttp call. The named methods only choose a path
 * and a result class. post() or upload() builds a form or multipart body, leaving out null values.
 * execute() runs the call on the application's shared OkHttpClient, tagged with this instance,
 * records any Set-Cookie header in a static field shared by every instance, and turns the
 * IOException of a cancelled call into the "shutdown" Exception. Task moves one call onto its own
 * thread and reports to a Handler, which is how the Handler overload of post() delivers its bean.
 */
package com.ralrolio.lcgj.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrolio.lcgj.net.bean.ActivityHomeBean;
import com.ralrolio.lcgj.net.bean.Alienee.AddAlienee;
import com.ralrolio.lcgj.net.bean.Alienee.EditAlienee;
import com.ralrolio.lcgj.net.bean.Alienee.QueryAlienee;
import com.ralrolio.lcgj.net.bean.CardLevel;
import com.ralrolio.lcgj.net.bean.ContactInfo;
import com.ralrolio.lcgj.net.bean.CurrentMileage;
import com.ralrolio.lcgj.net.bean.FeedbackBean;
import com.ralrolio.lcgj.net.bean.FillImage;
import com.ralrolio.lcgj.net.bean.FixMileage;
import com.ralrolio.lcgj.net.bean.HotSearch;
import com.ralrolio.lcgj.net.bean.LoadingContent;
import com.ralrolio.lcgj.net.bean.MessageBean;
import com.ralrolio.lcgj.net.bean.RegisterBean;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.StoreList;
import com.ralrolio.lcgj.net.bean.UserPermission;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.VersionCheck;
import com.ralrolio.lcgj.net.bean.mileagebill.ActMileage;
import com.ralrolio.lcgj.net.bean.mileagebill.MileageBill;
import com.ralrolio.lcgj.net.bean.mileageinfo.MileageDetail;
import com.ralrolio.lcgj.net.bean.shopHomepage.NonAirPromote;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend of the older (ui) screens. Each method POSTs its params as a form to its path and parses the JSON
 * answer into the bean (null when the answer is not one); the bean's type is the server's result code. The calls
 * block: the screens run them on a worker thread. A call stopped by cancel() throws an Exception "shutdown".
 */
public class ApiService {
	/**
	 * Paths are appended to this prefix as plain text, and the prefix ends in a slash, so a path
	 * starting with "/" would give a double slash. toServer() may then move the whole url onto the
	 * lcgj.server address.
	 */
	public static final String BASE = "http://client.example/json/";
	/**
	 * Static and volatile because execute() writes it from whichever worker thread got a
	 * Set-Cookie answer, while getCookie() may read it on any thread. The newest answer carrying
	 * the header replaces the value for all instances.
	 */
	private static volatile String cookie;

	public VersionCheck checkVersion(Context context, Map<String, ?> params) throws Exception {
		return post("version/checkVersion.cas", params, VersionCheck.class);
	}

	public LoadingContent getLoadingContent(Context context, Map<String, ?> params) throws Exception {
		return post("version/loadingContent.cas", params, LoadingContent.class);
	}

	public UserinfoBean queryUserInfo(Context context, Map<String, ?> params) throws Exception {
		return post("member/userInfo.cas", params, UserinfoBean.class);
	}

	public CardLevel getCardLevel(Context context, Map<String, ?> params) throws Exception {
		return post("member/cardLevel.cas", params, CardLevel.class);
	}

	/** Signs up a member with the SMS code sent for purpose 9. */
	public RegisterBean register(Context context, Map<String, ?> params) throws Exception {
		return post("member/register.cas", params, RegisterBean.class);
	}

	/** Changes the contact, address or security question of the profile (the *Operation keys say which). */
	public ResultMsg submitUserInfo(Context context, Map<String, ?> params) throws Exception {
		return post("member/updateMemberInfo.cas", params, ResultMsg.class);
	}

	public ResultMsg requestPhoneChange(Context context, Map<String, ?> params) throws Exception {
		return post("member/updatePhone.cas", params, ResultMsg.class);
	}

	public ResultMsg modifyPassword(Context context, Map<String, ?> params) throws Exception {
		return post("member/modifyPassword.cas", params, ResultMsg.class);
	}

	public ResultMsg modifyRecommendedPassword(Context context, Map<String, ?> params) throws Exception {
		return post("member/modifyRecommendedPassword.cas", params, ResultMsg.class);
	}

	public UserPermission getUserPermission(Context context, Map<String, ?> params) throws Exception {
		return post("member/userPermission.cas", params, UserPermission.class);
	}

	public ResultMsg verifyPassword(Context context, Map<String, ?> params) throws Exception {
		return post("member/verifyPassword.cas", params, ResultMsg.class);
	}

	public CurrentMileage queryMileage(Context context, Map<String, ?> params) throws Exception {
		return post("mileage/currentMileage.cas", params, CurrentMileage.class);
	}

	public FixMileage queryFixMileage(Context context, Map<String, ?> params) throws Exception {
		return post("mileage/fixMileage.cas", params, FixMileage.class);
	}

	public MileageBill getMileageBill(Context context, Map<String, ?> params) throws Exception {
		return post("mileage/mileageBill.cas", params, MileageBill.class);
	}

	public ActMileage getBillDetail(Context context, Map<String, ?> params) throws Exception {
		return post("mileage/billDetail.cas", params, ActMileage.class);
	}

	public MileageDetail getMileageDetail(Context context, Map<String, ?> params) throws Exception {
		return post("mileage/mileageDetail.cas", params, MileageDetail.class);
	}

	/** Uploads a receipt photo (the JPEG at path) for a mileage claim. */
	public FillImage uploadImage(Context context, Map<String, ?> params, String path) throws Exception {
		// A missing or non-file path does not fail the call: the form fields go out alone.
		return upload("mileage/uploadImage.cas", params, "file", path, FillImage.class);
	}

	public QueryAlienee queryAlienee(Context context, Map<String, ?> params) throws Exception {
		return post("alienee/query.cas", params, QueryAlienee.class);
	}

	public AddAlienee addAlienee(Context context, Map<String, ?> params) throws Exception {
		return post("alienee/add.cas", params, AddAlienee.class);
	}

	public EditAlienee editAlienee(Context context, Map<String, ?> params) throws Exception {
		return post("alienee/edit.cas", params, EditAlienee.class);
	}

	public ResultMsg deleteAlienee(Context context, Map<String, ?> params) throws Exception {
		return post("alienee/delete.cas", params, ResultMsg.class);
	}

	public ActivityHomeBean getActivityHome(Context context, Map<String, ?> params) throws Exception {
		return post("activity/activityHome.cas", params, ActivityHomeBean.class);
	}

	/** Enrols the member (CRMMemberId) in the campaign of the sales code PromoCd. */
	public ResultMsg joinActivity(Context context, Map<String, ?> params) throws Exception {
		return post("activity/participate.cas", params, ResultMsg.class);
	}

	public MessageBean getMessages(Context context, Map<String, ?> params) throws Exception {
		return post("message/messages.cas", params, MessageBean.class);
	}

	public ResultMsg submitFeedback(Context context, Map<String, ?> params) throws Exception {
		return post("feedback/submit.cas", params, ResultMsg.class);
	}

	public FeedbackBean getFeedbackReply(Context context, Map<String, ?> params) throws Exception {
		return post("feedback/reply.cas", params, FeedbackBean.class);
	}

	public NonAirPromote queryNonAirPromote(Context context, Map<String, ?> params) throws Exception {
		return post("shop/nonAirPromote.cas", params, NonAirPromote.class);
	}

	public ContactInfo queryContactInfo(Context context, Map<String, ?> params) throws Exception {
		return post("shop/contactInfo.cas", params, ContactInfo.class);
	}

	/** Stores by city, category, promotion type or keyword, sorted by orderAttr, a page from start. */
	public StoreList getStoreList(Context context, Map<String, ?> params) throws Exception {
		return post("shop/storeList.cas", params, StoreList.class);
	}

	public HotSearch getHotSearch(Context context, Map<String, ?> params) throws Exception {
		return post("shop/hotSearch.cas", params, HotSearch.class);
	}

	/** The bytes at url (an image), fetched with GET. */
	public byte[] downloadBytes(Context context, String url) throws Exception {
		// No BASE prefix and no JSON step here; a non-2xx answer throws IOException("HTTP " +
		// code) from execute().
		return execute(new Request.Builder().url(UrlBuilder.toServer(url)));
	}

	/** Stops the requests of this instance that are running; they throw "shutdown". */
	public void cancel() {
		// Synchronous calls stay in the dispatcher's running list while they block, so a call made
		// by execute() can be found here. The shared client holds other instances' calls too.
		for (Call call : client().dispatcher().runningCalls()) {
			// Identity comparison with the tag set in execute(), so calls of another ApiService on
			// the same client are left running.
			if (call.request().tag() == this) {
				call.cancel();
			}
		}
	}

	/** The cookie the server set last, or null. */
	public static String getCookie() {
		return cookie;
	}

	/** Forgets the cookie, e.g. when the app starts again. */
	public static void clearCookie() {
		cookie = null;
	}

	/** POSTs params as a form to BASE + path and parses the answer into type. */
	public <T> T post(String path, Map<String, ?> params, Class<T> type) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		// A null map sends an empty form rather than failing.
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// A key mapped to null is not sent at all, not sent empty. Other values go through
				// String.valueOf, so Integer 20 is sent as "20".
				if (e.getValue() != null) {
					form.add(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		return parse(new Request.Builder().url(UrlBuilder.toServer(BASE + path)).post(form.build()), type);
	}

	/** As post, as multipart with the file at filePath (if there is one) in the part named field. */
	public <T> T upload(String path, Map<String, ?> params, String field, String filePath, Class<T> type) throws Exception {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() != null) {
					body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		// Null, empty, a missing path and a directory all give a body with only the form fields.
		File file = filePath == null || filePath.length() == 0 ? null : new File(filePath);
		if (file != null && file.isFile()) {
			// The part is always labelled image/jpeg whatever the file holds, and carries only the
			// file's own name, so /sdcard/a.jpg is sent as a.jpg.
			body.addFormDataPart(field, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
		}
		return parse(new Request.Builder().url(UrlBuilder.toServer(BASE + path)).post(body.build()), type);
	}

	/** Runs post on a worker thread; the bean goes to handler as a Task's message. */
	public void post(Handler handler, final String path, final Map<String, ?> params, final Class<?> type) {
		// Returns at once, and params is read later on the Task thread, so the caller must not
		// change the map until the message arrives.
		new Task(handler) {
			@Override
			protected Object call() throws Exception {
				// With no Handler argument this resolves to the generic three-argument post, not
				// back to this overload.
				return post(path, params, type);
			}
		}.start();
	}

	private <T> T parse(Request.Builder request, Class<T> type) throws Exception {
		// The whole body is buffered in memory and decoded as UTF-8 before parsing.
		return JsonParser.parse(new String(execute(request), "UTF-8"), type);
	}

	private byte[] execute(Request.Builder request) throws Exception {
		// The tag is what lets cancel() pick out this instance's calls.
		Call call = client().newCall(request.tag(this).build());
		try {
			Response response = call.execute();
			try {
				// Checked before the cookie is read, so an error response never replaces cookie.
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code());
				}
				if (response.header("Set-Cookie") != null) {
					cookie = response.header("Set-Cookie");
				}
				// bytes() reads the body fully before the finally block closes the response.
				return response.body().bytes();
			} finally {
				// Runs on both the success and the error path, so the connection is released
				// either way.
				response.close();
			}
		} catch (IOException e) {
			// A cancelled call and a network failure both surface as IOException. isCanceled()
			// tells them apart, and Task maps "shutdown" to -2. The "HTTP" IOException thrown
			// above also lands here and is rethrown unchanged unless the call was cancelled.
			if (call.isCanceled()) {
				throw new Exception("shutdown");
			}
			throw e;
		}
	}

	private static OkHttpClient client() {
		// Every instance uses this one client, so its dispatcher lists all their calls, which is
		// why cancel() filters by tag.
		return LCGJApplication.getInstance().getHttpClient().getClient();
	}

	/**
	 * A request run on a worker thread; its answer goes to the handler (none when null): what 1 with the bean in
	 * obj, -1 when it failed, -2 when cancel() stopped it.
	 */
	public abstract static class Task extends Thread {
		/**
		 * May be null: the call still runs and its outcome is dropped.
		 */
		private final Handler handler;

		public Task(Handler handler) {
			this.handler = handler;
		}

		protected abstract Object call() throws Exception;

		@Override
		public void run() {
			// obj stays null on failure, so a receiver checks what before reading it.
			Message msg = Message.obtain();
			try {
				// A null bean from the parser still counts as success, giving what 1 with obj
				// null.
				msg.obj = call();
				msg.what = 1;
			} catch (Exception e) {
				// -2 only for the exact message execute() uses for a cancelled call; every other
				// Exception gives -1.
				msg.what = "shutdown".equals(e.getMessage()) ? -2 : -1;
			}
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}
}
