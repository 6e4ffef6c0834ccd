/*
 * Base Application that registers itself as a module with Framework at start. It offers a static
 * application Context and static getters for shared modules. Each getter looks its module up in
 * Framework by class name, so it returns null until that module has been loaded.
 */
package com.dradador.module;

import android.app.Application;
import android.content.Context;

import com.dradador.common.ExceptionModule;
import com.dradador.common.FileModule;
import com.dradador.common.ImageModule;
import com.dradador.common.NetModule;
import com.dradador.common.PrefModule;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.im.XMPPModule;

public abstract class ContextModule extends Application implements Module {

	/**
	 * Set in onCreate and cleared in onTerminate; it is null outside that span.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Registering the application runs the subclass's init, which is where App loads all its
		// modules.
		Framework.loadModule(this);
	}

	@Override
	public void onTerminate() {
		// After the application's end, getContext returns null.
		context = null;
		Framework.destroyModule(this);
		super.onTerminate();
	}

	/**
	 * Does nothing when Framework destroys the application's entry.
	 */
	@Override
	public void destroy() {

	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Each getter below casts the map entry stored under the module's class name.
	 */
	public static NetModule getNetModule() {
		return (NetModule) Framework.getModule(NetModule.class.getName());
	}

	public static FileModule getFileModule() {
		return (FileModule) Framework.getModule(FileModule.class.getName());
	}

	public static ExceptionModule getExceptionModule() {
		return (ExceptionModule) Framework.getModule(ExceptionModule.class.getName());
	}

	public static DownloadModule getDownloadModule(){
		return (DownloadModule)Framework.getModule(DownloadModule.class.getName());
	}

	public static PrefModule getPrefModule(){
		return (PrefModule)Framework.getModule(PrefModule.class.getName());
	}

	public static ImageModule getImageModule() {
        return (ImageModule) Framework.getModule(ImageModule.class.getName());
    }
	
	public static XMPPModule getXMPPModule() {
        return (XMPPModule) Framework.getModule(XMPPModule.class.getName());
    }

}
