/*
 * Static registry of Module instances keyed by class name. The loadModule variants create or
 * accept a module, store it and call its init, and getModule looks one up. moduleKeys keeps load
 * order so that destroyAllModules can destroy in reverse. Load failures are printed and swallowed,
 * never thrown.
 */
package com.dradador.module;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class Framework {
    /**
     * Maps a class name, or an explicit key, to its module instance.
     */
    private static LinkedHashMap<String, Module> modules = new LinkedHashMap<String, Module>();
    /**
     * Holds each key once, in load order, in step with the map.
     */
    private static LinkedList<String> moduleKeys = new LinkedList<String>();
    /**
     * Captured once, from the context of the thread that first touches this class.
     */
    private static ClassLoader loader = Thread.currentThread().getContextClassLoader();

    private static void putModule(String className, Module module) {
        modules.put(className, module);
        // A duplicate name replaces the map entry and moves its key to the end of the list, so
        // the list holds each key once, in the order of the latest load.
        moduleKeys.remove(className);
        moduleKeys.add(className);
    }

    /**
     * The class needs a public no-argument constructor. Any failure, including a class that is not
     * a Module, is caught and printed.
     */
    public static void loadModule(String className) {
        try {
            Class<?> modClass = loader.loadClass(className);
            Module mod = (Module) modClass.newInstance();
            // Storing before init means a module whose init throws stays registered.
            putModule(className, mod);
            mod.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is the runtime class, so App registers under App rather than ContextModule.
     */
    public static <T extends Module> void loadModule(T module) {
        try {
            putModule(module.getClass().getName(), module);
            module.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T extends Module> void loadModule(Class<T> cls) {
        try {
            Module module = cls.newInstance();
            putModule(cls.getName(), module);
            module.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key may differ from the class name. In that case getModule(Class) and destroyModule will
     * not find the module.
     */
    public static void loadModule(String className, Module module) {
        try {
            putModule(className, module);
            module.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Module getModule(String className) {
        return modules.get(className);
    }

    public static <T extends Module> T getModule(Class<T> cls) {
    	return (T)modules.get(cls.getName());
    }
    
    public static <T extends Module> void destroyModule(T module) {
    	Module mod = modules.get(module.getClass().getName());
    	// Already gone when destroyAllModules ran first, as in App.onTerminate before its super.
    	if (mod != null)
    		mod.destroy();
    	// Removal uses the runtime class name, so a module stored under another key is left in
    	// place.
    	modules.remove(module.getClass().getName());
    	moduleKeys.remove(module.getClass().getName());
    }

    public static void destroyAllModules() {
        // Modules loaded as A, B, C are destroyed as C, B, A. Removing index i, the last element,
        // keeps smaller indexes valid.
        for (int i = moduleKeys.size() - 1; i >= 0; i--) {
            String className = moduleKeys.get(i);
            Module mod = modules.get(className);
            // An exception from any destroy is not caught and stops the loop, leaving
            // earlier-loaded modules registered.
            mod.destroy();
            modules.remove(className);
            moduleKeys.remove(i);
        }
    }
}
