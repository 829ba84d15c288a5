/* Stand-in for the city picker library's city entry, which no registry serves. */
package com.lljjcoder.bean;

public class CityBean {
    private final String id, name;

    public CityBean(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }

    public String getName() { return name; }
}
