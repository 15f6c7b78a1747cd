package com.zenvotro.concepts;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for the host's meeting user: an id, a name and properties such as "role".
 */
public class User implements Serializable {
    private UserID userID;
    private String firstName;
    private String lastName;
    private Hashtable properties = new Hashtable();

    public User(String id, String firstName, String lastName) {
        this.userID = new UserID(id);
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public UserID getUserID() { return userID; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String toString() {
        return userID + " (" + firstName + " " + lastName + ")";
    }
}
