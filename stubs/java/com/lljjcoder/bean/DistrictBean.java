/* Stand-in for the city picker library's district entry, which no registry serves. */
package com.lljjcoder.bean;

public class DistrictBean {
    private final String id, name;

    public DistrictBean(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }

    public String getName() { return name; }
}
