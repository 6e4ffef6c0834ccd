/*
 * Lazily created, process-wide helper that reports whether device-binding login is turned on in
 * the guide module. getHelper creates the instance under a class lock. destroy clears it, so the
 * next getHelper call builds a new one.
 */
package com.dradador.module.bind;

import com.dradador.module.App;
import com.dradador.module.guide.GuideModule;

/**
 * 设备绑定功能帮助类
 */
public class DeviceBindHelper {
    /**
     * 单例
     */
    private static DeviceBindHelper mHelper = null;

    private DeviceBindHelper() {
        mHelper = this;
    }

    /**
     * 获得一个单例的实例
     */
    public static DeviceBindHelper getHelper() {
        synchronized (DeviceBindHelper.class) {
            if (mHelper == null) {
                mHelper = new DeviceBindHelper();
            }
        }
        return mHelper;
    }

    /**
     * <p>描述：判断是否开启设备绑定登录<br>
     */
    public int LoginMethod() {

        GuideModule guideModule = App.getGuideModule();
        // Returns 1 when device binding is on and 0 when it is off.
        return guideModule.IsDeviceBinding() ? 1 : 0;
    }

    public void destroy() {
        if (mHelper != null) {
            mHelper = null;
        }
    }
}
