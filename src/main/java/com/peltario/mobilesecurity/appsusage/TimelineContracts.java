/*
 * View and presenter contract for per-package timelines: the presenter takes a type and a package
 * name, and the view receives timeline entries grouped into lists.
 */
package com.peltario.mobilesecurity.appsusage;

import java.util.List;

public class TimelineContracts {
    public interface View extends BaseView {
        void onTimelineGenerated(List<List<TimeLine>> timeLineList);
    }
    public interface Presenter {
        void generateTimeline(int type, String appPackage);
    }
}
