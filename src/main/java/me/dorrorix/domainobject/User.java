package me.dorrorix.domainobject;

import java.util.Date;

/**
 * Gender and date of birth of the user, loaded and saved through ProviderDataGateway.
 */
public class User extends PersistantObject {

    /**
     * Kept exactly as set. Both fields stay null until set.
     */
    private String gender;
    private Date dateOfBirth;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
