// Stand-in for the date picker library's DPMode (cn.aigestudio.datepicker is served by no registry
// here): SINGLE picks one day a tap.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
