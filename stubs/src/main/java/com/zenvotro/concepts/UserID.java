package com.zenvotro.concepts;

import java.io.Serializable;

/**
 * Stand-in for the host's user id.
 */
public class UserID implements Serializable {
    private String id;

    public UserID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public boolean equals(Object o) {
        return (o instanceof UserID) && ((UserID) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
