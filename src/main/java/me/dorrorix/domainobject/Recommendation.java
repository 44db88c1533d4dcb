/*
 * Holds one recommendation's id, start and end dates, activity type id and score. Of these, only
 * the start date and the score have getters.
 */
package me.dorrorix.domainobject;

import java.util.Date;

/**
 * The latest recommendation, loaded through ProviderDataGateway. The start date stays null when
 * none was loaded.
 */
public class Recommendation extends PersistantObject {

    private int id;
    private Date dateStart;
    private Date dateEnd;
    private int activityTypeId;
    private int score;

    public void setId(int id) {
        this.id = id;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setActivityTypeId(int activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
