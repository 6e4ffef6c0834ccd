package com.dradador.module;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Static registry of modules keyed by class name; moduleKeys keeps load order so that teardown can
 * run in reverse.
 */
public class Framework {
    private static LinkedHashMap<String, Module> modules = new LinkedHashMap<String, Module>();
    private static LinkedList<String> moduleKeys = new LinkedList<String>();
    private static ClassLoader loader = Thread.currentThread().getContextClassLoader();

    private static void putModule(String className, Module module) {
        modules.put(className, module);
        // A duplicate name replaces the map entry but adds a second key to the list, so the two
        // can drift apart.
        moduleKeys.add(className);
    }

    public static void loadModule(String className) {
        try {
            Class<?> modClass = loader.loadClass(className);
            Module mod = (Module) modClass.newInstance();
            putModule(className, mod);
            mod.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    public static void loadModule(String cls, Module module) {
        try {
            putModule(cls, module);
            module.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Module getModule(String className) {
        return modules.get(className);
    }

    public static <T extends Module> T getModule(Class<T> cls) {
    	// Unchecked cast; returns null when the class was never loaded.
    	return (T)modules.get(cls.getName());
    }
    
    public static <T extends Module> void destroyModule(T module) {
    	Module mod = modules.get(module.getClass().getName());
    	mod.destroy();
    	// remove is given the module object, not its key, so the map entry is left in place.
    	modules.remove(mod);
    }

    public static void destroyAllModules() {
        // Walks load order in reverse, destroying later modules before the ones loaded earlier.
        for (int i = modules.size() - 1; i >= 0; i--) {
            String className = moduleKeys.get(i);
            Module mod = modules.get(className);
            mod.destroy();
            modules.remove(mod);
            moduleKeys.remove(i);
        }
    }
}
