package com.gartera.massager2.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class HistoryBean {
    @Id
    Long createdTime;
    @Property
    int durationTime;
    @Property
    int pain;
    @Property
    int massageFamily;
    @Property
    int massageType;
    @Property
    int level;
    @Property
    String date;

    public HistoryBean(Long createdTime, int durationTime, int pain, int massageFamily, int massageType, int level, String date) {
        this.createdTime = createdTime;
        this.durationTime = durationTime;
        this.pain = pain;
        this.massageFamily = massageFamily;
        this.massageType = massageType;
        this.level = level;
        this.date = date;
    }

    @Generated(hash = 1516547167)
    public HistoryBean() {
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getPain() {
        return pain;
    }

    public void setPain(int pain) {
        this.pain = pain;
    }

    public int getMassageFamily() {
        return massageFamily;
    }

    public void setMassageFamily(int massageFamily) {
        this.massageFamily = massageFamily;
    }

    public int getMassageType() {
        return massageType;
    }

    public void setMassageType(int massageType) {
        this.massageType = massageType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "HistoryBean{" +
                "createdTime=" + createdTime +
                ", durationTime=" + durationTime +
                ", pain=" + pain +
                ", massageFamily=" + massageFamily +
                ", massageType=" + massageType +
                ", level=" + level +
                ", date='" + date + '\'' +
                '}';
    }


}
