/*
 * Lists the startup init steps, each tied to the InitModule subclass that implements it, and
 * creates them reflectively through that class's no-argument constructor.
 */
package sk.quavania.android.fragments.start;

import init.module.DefaultModule;
import init.module.InitModule;
import init.module.MapModule;
import init.module.PushBindModule;

public enum StartModuleType {

	GetLocation(LocationModule.class),
	GetGcm(PushBindModule.class),
	AutoLogin(DefaultModule.class),
	SyncStaticDataModule(SyncStaticDataModule.class),
	SyncEventsDataModule(SyncEventsDataModule.class),
	InitMap(MapModule.class);

	private Class<? extends InitModule> modulClass;

	StartModuleType(Class<? extends InitModule> modulClass) {
		this.modulClass = modulClass;
	}

	/**
	 * Returns null when instantiation fails, for example for a class with no accessible
	 * no-argument constructor, so callers must check the result.
	 */
	public InitModule createModule() {
		try {
			return modulClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getModuleClassName() {
		return modulClass.getSimpleName();
	}
}
