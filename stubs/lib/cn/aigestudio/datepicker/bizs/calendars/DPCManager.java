// Stand-in for the date picker library's DPCManager (cn.aigestudio.datepicker is served by no
// registry here): the days, written "yyyy-M-d", whose cells get the decor's background.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {

    private static final DPCManager INSTANCE = new DPCManager();

    private final Set<String> decorBG = new HashSet<>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    public void setDecorBG(List<String> dates) {
        decorBG.clear();
        decorBG.addAll(dates);
    }

    public boolean isDecorBG(String date) {
        return decorBG.contains(date);
    }
}
