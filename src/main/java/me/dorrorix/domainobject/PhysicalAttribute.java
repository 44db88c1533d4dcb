package me.dorrorix.domainobject;

import java.util.Date;

/**
 * Height and weight of the user at one time, loaded and saved through ProviderDataGateway.
 */
public class PhysicalAttribute extends PersistantObject {

    private double height;
    private double weight;
    /**
     * The measurement date is null until set, like the height and weight, which stay 0.
     */
    private Date date;

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
