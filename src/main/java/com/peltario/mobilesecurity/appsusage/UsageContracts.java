/*
 * Contract for the usage list: the presenter loads data for a type, and the view receives the app
 * list, the total time spent and that type.
 */
package com.peltario.mobilesecurity.appsusage;

import java.util.List;

public class UsageContracts {
    public interface View extends BaseView {
        void getUsageData(List<AppData> usageList, long timeSpent, int type);
    }

    public interface Presenter {
        void loadUsageData(int type);
    }
}
