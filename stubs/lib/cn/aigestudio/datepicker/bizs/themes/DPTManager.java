// Stand-in for the date picker library's DPTManager (cn.aigestudio.datepicker is served by no
// registry here): holds the theme that every DatePicker draws with.
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {

    private static final DPTManager INSTANCE = new DPTManager();

    private DPTheme theme;

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }
}
