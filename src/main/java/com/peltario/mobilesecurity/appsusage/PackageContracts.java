/*
 * Contract for single-package usage: the presenter loads by type and package name, and the view
 * receives one AppData along with that type.
 */
package com.peltario.mobilesecurity.appsusage;

public class PackageContracts {
    public interface View extends BaseView {
        void getUsageForPackage(AppData usageData, int type);
    }

    public interface Presenter {
        void loadUsageForPackage(int type, String packageName);
    }
}
