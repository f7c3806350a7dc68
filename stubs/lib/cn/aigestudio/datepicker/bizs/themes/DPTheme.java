// Stand-in for the date picker library's DPTheme (cn.aigestudio.datepicker is served by no
// registry here): the colours a DatePicker draws with.
package cn.aigestudio.datepicker.bizs.themes;

public abstract class DPTheme {

    public abstract int colorBG();

    /** The circle behind the picked day. */
    public abstract int colorBGCircle();

    public abstract int colorTitleBG();

    public abstract int colorTitle();

    /** The outline of today. */
    public abstract int colorToday();

    /** The day numbers. */
    public abstract int colorG();

    /** The festival names. */
    public abstract int colorF();

    public abstract int colorWeekend();

    public abstract int colorHoliday();
}
