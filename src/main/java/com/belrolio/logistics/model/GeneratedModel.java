package com.belrolio.logistics.model;

import com.belrolio.logistics.dao.RandomUtil;
import com.belrolio.logistics.ui.util.Clock;

import java.util.Date;
import java.util.Objects;

/**
 * A {@link Model} for which the ID of the object is generated upon instantiation of the model.
 */
public abstract class GeneratedModel implements Model, Savable {

    /**
     * Models whose ID is created on the client rather than assigned by the server.
     */
    private final long id;

    /**
     * The current device ID at the time of generation of the model.
     */
    private final String deviceId;

    /**
     * The current driver name of the model as it was entered at the time of instance creation in the model.
     */
    private final String driverName;

    /**
     * The hauler associated with this model instance
     */
    private final long haulerId;

    /**
     * The operator associated with this model instance
     */
    private final long operatorId;

    /**
     * The truck id associated with this model.
     */
    private final long truckId;

    /**
     * The timestamp of the creation of the model.
     */
    private final long created;

    protected GeneratedModel(
            String driverName,
            String deviceId,
            long truckId,
            long haulerId,
            long operatorId) {
        // A fresh random ID and the current clock time are assigned at construction.
        this.id = RandomUtil.nextId();
        this.truckId = truckId;
        this.deviceId = deviceId;
        this.driverName = driverName;
        this.haulerId = haulerId;
        this.operatorId = operatorId;
        this.created = Clock.now();
    }

    /**
     * Constructs a model with a known ID and creation time.
     * @param driverName the name of the driver of the object at time of creation
     * @param deviceId The device ID of the creation of the object
     * @param truckId The truck associated with the model
     * @param haulerId The haulerId
     * @param operatorId The operatorId
     * @param id The ID of the object.
     * @param created a timestamp of the creation of the object
     */
    protected GeneratedModel(String driverName,
                             String deviceId,
                             long truckId,
                             long haulerId,
                             long operatorId,
                             long id,
                             long created) {
        this.deviceId = deviceId;
        this.driverName = driverName;
        this.truckId = truckId;
        this.haulerId = haulerId;
        this.operatorId = operatorId;
        this.created = created;
        this.id = id;
    }

    @Override
    public boolean equals( Object o ){
        return o != null &&
                o.getClass().equals(getClass()) &&
                (o instanceof GeneratedModel) &&
                getId() == ( ((GeneratedModel)o).getId() );
    }

    public Date getCreationDate() {
        return new Date(created);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDriverName() {
        return driverName;
    }

    public long getHaulerId() {
        return haulerId;
    }

    @Override
    public long getId(){
        // The ID given at construction, 0 included, so a model is always equal to itself and its
        // hash stays the same between calls.
        return id;
    }

    public Date getLastUpdatedDate() {
        return getCreationDate();
    }

    public long getOperatorId() {
        return operatorId;
    }

    public long getTruckId() {
        return truckId;
    }

    @Override
    public int hashCode(){
        // The hash uses only the ID, as equals does (besides the class), so equal objects hash
        // alike.
        return Objects.hashCode( getId() );
    }

    /**
     * Generated models are never treated as deleted.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    /**
     * Subclasses decide where and how to persist themselves.
     */
    @Override
    public abstract void save();
}
