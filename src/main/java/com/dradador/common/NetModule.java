/*
 * Module that fetches the connectivity service on init and reports whether an active network is
 * connected, and whether that network is mobile or Wi-Fi. Every query returns false before init,
 * or when there is no active network.
 */
package com.dradador.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradador.module.ContextModule;

/**
 * 网络状态模块。
 */
public class NetModule implements com.dradador.module.Module {
	private ConnectivityManager connectivityManager;

	@Override
	public void init() {
		connectivityManager = (ConnectivityManager) ContextModule.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void destroy() {

	}

	private NetworkInfo getActiveNetworkInfo() {
		// The null check lets queries made before init return false instead of throwing.
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}

	/** 网络是否可用 */
	public boolean isAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前是否使用移动网络 */
	public boolean isMobileType() {
		NetworkInfo info = getActiveNetworkInfo();
		// Both type checks also require a connected state, so a network that is still connecting
		// counts as neither type.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 当前是否使用WIFI */
	public boolean isWifiType() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
