/*
 * Keeps one process-wide instance, set in onCreate. Through it, screens read and write the
 * signed-in member's fields, reach lazily built HTTP and parameter helpers, and share cached
 * server results. onCreate also starts file storage, the sharing SDK and the database check.
 * resetUser clears the member fields but keeps the switch settings, the version result and the
 * time string, and none of these fields is persisted here.
 */
package com.ralrolio.lcgj.view.base;

import cn.sharesdk.framework.ShareSDK;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolLoginCa;
import com.ralrolio.lcgj.bean.ProtocolVersion;
import com.ralrolio.lcgj.database.DatabaseHelper;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.ParamProvider;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.storage.FileStorage;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: the signed-in session, the HTTP client and the caches that the screens share.
 */
public class LCGJApplication extends ZYHApplication {
    /**
     * Set in onCreate, which Android calls before any activity is created, so screens can rely on
     * getInstance.
     */
    private static LCGJApplication instance;
    /**
     * Built by getHttpClient on first use and kept for the life of the process.
     */
    private HttpClient httpClient;
    private ParamProvider paramProvider;

    /**
     * Session fields: resetUser returns each of them, from here down to cardList, to false, 0 or
     * null. The exceptions are onOff, versionResult and currentTime.
     */
    private boolean login;
    private boolean status;
    private int sex;
    private String rcode;
    private String email;
    private String headIcon;
    private String nickName;
    private String aid;
    private String airNo;
    private String cardNo;
    private String cardId;
    private String airId;
    private String password;
    private String mobile;
    /** "1" a mobile-number account, "2" an airline card-number login */
    private String accountType;
    private String invite;
    private String inviteTitle;
    private String inviteContent;
    private ProtocolLoginCa loginCa;
    private ProtocolAirOnOff onOff;
    /**
     * Written through the home host's setShare and cleared to 0 by resetUser.
     */
    private int share;
    /**
     * Null until set, and kept across resetUser.
     */
    private ProtocolVersion.VersionResult versionResult;
    /**
     * Stored as given, not copied; null until set and again after resetUser.
     */
    private List<ProtocolCard> cardList;
    /**
     * Kept exactly as set; resetUser leaves it alone.
     */
    private String currentTime;

    public static LCGJApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileStorage.init(this);
        ShareSDK.initSDK(this);
        DatabaseHelper.checkDatabase(this);
    }

    public HttpClient getHttpClient() {
        if (httpClient == null) {
            // Every request passes through this interceptor, which rewrites its URL with
            // UrlBuilder.toServer, so callers may pass any URL form that toServer accepts.
            // HttpUrl.get throws if the result is not a valid http or https URL.
            httpClient = new HttpClient(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String url = UrlBuilder.toServer(request.url().toString());
                    return chain.proceed(request.newBuilder().url(HttpUrl.get(url)).build());
                }
            }).build());
        }
        return httpClient;
    }

    public ParamProvider getParamProvider() {
        // Created on first call, with this application as its context.
        if (paramProvider == null) {
            paramProvider = new ParamProvider(this);
        }
        return paramProvider;
    }

    /**
     * Signs out: the session fields go back to their empty values.
     */
    public void resetUser() {
        login = false;
        status = false;
        sex = 0;
        rcode = null;
        email = null;
        headIcon = null;
        nickName = null;
        aid = null;
        airNo = null;
        cardNo = null;
        cardId = null;
        airId = null;
        password = null;
        mobile = null;
        accountType = null;
        invite = null;
        inviteTitle = null;
        inviteContent = null;
        loginCa = null;
        share = 0;
        // After this, readers of getCardList must handle null.
        cardList = null;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAirNo() {
        return airNo;
    }

    public void setAirNo(String airNo) {
        this.airNo = airNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAirId() {
        return airId;
    }

    public void setAirId(String airId) {
        this.airId = airId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccountType() {
        return accountType;
    }

    /** The account the member signed in with: the mobile number for a mobile account ("1"), else the card number. */
    public String getAccount() {
        // For example, accountType "1" returns mobile. "2", null or any other value returns airNo,
        // which is null after resetUser.
        return "1".equals(accountType) ? mobile : airNo;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public String getInviteContent() {
        return inviteContent;
    }

    public void setInviteContent(String inviteContent) {
        this.inviteContent = inviteContent;
    }

    public ProtocolLoginCa getLoginCa() {
        return loginCa;
    }

    public void setLoginCa(ProtocolLoginCa loginCa) {
        this.loginCa = loginCa;
    }

    public ProtocolAirOnOff getOnOff() {
        // Callers never get null: an empty ProtocolAirOnOff is created on first need and kept
        // until setOnOff replaces it.
        if (onOff == null) {
            onOff = new ProtocolAirOnOff();
        }
        return onOff;
    }

    public void setOnOff(ProtocolAirOnOff onOff) {
        this.onOff = onOff;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public ProtocolVersion.VersionResult getVersionResult() {
        return versionResult;
    }

    public void setVersionResult(ProtocolVersion.VersionResult versionResult) {
        this.versionResult = versionResult;
    }

    public List<ProtocolCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<ProtocolCard> cardList) {
        this.cardList = cardList;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
