package com.belrolio.logistics.model;

import com.belrolio.logistics.location.Identifiable;

import java.util.Date;

/**
 * Base for server-backed records: the ID stays mutable through setId, while the timestamps are
 * fixed at construction and deleted is always false here.
 */
public abstract class AbstractModel implements Model {

    private long id;
    private final long created;
    private final long updated;
    private final boolean deleted;


    protected AbstractModel(long id, long created, long updated) {
        this.id = id;
        this.created = created;
        this.updated = updated;
        this.deleted = false;
    }

    public Date getCreationDate() {
        return getServerCreationDate();
    }

    public Date getServerCreationDate() {
        return new Date(created);
    }

    public Date getServerUpdatedDate() {
        return new Date(updated);
    }

    public Date getLastUpdatedDate() {
        return getServerUpdatedDate();
    }

    /**
     * Determines equality based on ID and class type equality.
     * @param o the other object to compare
     * @return {@code true} if the other object of the same type as this and has the same ID.
     * {@code false otherwise}.
     */
    @Override public boolean equals( final Object o ){
        // Two models are equal only when they are the exact same runtime class and carry the same
        // ID, so subclasses never compare equal to each other.
        return o != null &&
                o.getClass().equals(this.getClass()) &&
                (o instanceof Identifiable) &&
                ((Identifiable)o).getId() == getId(); }

    @Override public long getId(){
        return id;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }


    /**
     * Hashes only the ID, which keeps it consistent with equals; calling setId after insertion
     * into a hash set will strand the entry.
     */
    @Override public int hashCode(){
        return new Long(getId()).hashCode(); }

    public void setId(long id) {
        this.id = id;
    }
}
