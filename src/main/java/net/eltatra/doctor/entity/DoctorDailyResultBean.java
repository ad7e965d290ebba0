/*
 * Bundles one ranking result: weekly score and ranking text, a single entry in oneSelfHeader,
 * three string flags (singIn, share, isFindFriend) and the list of entries in usps. No value is
 * parsed or given a default, so unset fields are null and callers must interpret the flag strings
 * themselves.
 */
package net.eltatra.doctor.entity;

import java.util.List;

public class DoctorDailyResultBean {

    private String week_score;
    private String ranking;
    private DoctorDailyRankBean oneSelfHeader;
    private String singIn;
    private String share;
    private String isFindFriend;
    /**
     * Stored and returned by reference; its order is whatever the setter was given.
     */
    private List<DoctorDailyRankBean> usps;

    public List<DoctorDailyRankBean> getUsps() {
        return usps;
    }

    public String getWeek_score() {
        return week_score;
    }

    public String getRanking() {
        return ranking;
    }

    public void setUsps(List<DoctorDailyRankBean> usps) {
        this.usps = usps;
    }

    public void setWeek_score(String week_score) {
        this.week_score = week_score;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public DoctorDailyRankBean getOneSelfHeader() {
        return oneSelfHeader;
    }

    public void setOneSelfHeader(DoctorDailyRankBean oneSelfHeader) {
        this.oneSelfHeader = oneSelfHeader;
    }

    public String getSingIn() {
        return singIn;
    }

    public void setSingIn(String singIn) {
        this.singIn = singIn;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getIsFindFriend() {
        return isFindFriend;
    }

    public void setIsFindFriend(String isFindFriend) {
        this.isFindFriend = isFindFriend;
    }
}
