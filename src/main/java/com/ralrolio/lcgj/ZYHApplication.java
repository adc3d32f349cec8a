/*
 * Holds, for the whole process, the signed-in member's profile, current mileage, version check
 * answer and device location, reachable from anywhere through the static getInstance. The instance
 * is registered in onCreate, so getInstance yields null before the system has created the
 * Application. Values live only in memory: each setter replaces the held reference and nothing is
 * persisted, so after the process restarts every field starts out null.
 */
package com.ralrolio.lcgj;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.ralrolio.lcgj.net.bean.CurrentMileage;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.VersionCheck;

/**
 * The Application of the older (ui) screens; view.base.LCGJApplication extends it, so one Application serves both.
 * Holds the signed-in member's profile and mileage, the last version check and the device location.
 */
public class ZYHApplication extends Application {
    private static ZYHApplication instance;
    /** The map manager, made by the first map screen. */
    public static BMapManager mapManager;

    private UserinfoBean.UserinfoResult userInfo;
    private CurrentMileage.CurrentMileageResult currentMileage;
    private VersionCheck.VersionResult version;
    private BDLocation location;

    public static ZYHApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null, so static helpers called earlier cannot reach
        // the held values.
        instance = this;
    }

    public UserinfoBean.UserinfoResult getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserinfoBean.UserinfoResult userInfo) {
        this.userInfo = userInfo;
    }

    public CurrentMileage.CurrentMileageResult getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(CurrentMileage.CurrentMileageResult currentMileage) {
        this.currentMileage = currentMileage;
    }

    public VersionCheck.VersionResult getVersion() {
        return version;
    }

    public void setVersion(VersionCheck.VersionResult version) {
        this.version = version;
    }

    /** The last location that a LocationHelper reported, else the device's last known one (null without one). */
    public BDLocation getLocation() {
        // While no location is held, every call asks a fresh LocationClient again and keeps asking
        // as long as it yields null. Once a value is held, a newer fix only arrives through
        // setLocation.
        if (location == null) {
            location = new LocationClient(this).getLastKnownLocation();
        }
        return location;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    /** Listens to the map manager's start. */
    public static class MapInitListener implements MKGeneralListener {
    }
}
