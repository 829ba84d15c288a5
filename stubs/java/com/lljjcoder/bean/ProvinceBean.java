/* Stand-in for the city picker library's province entry, which no registry serves. */
package com.lljjcoder.bean;

public class ProvinceBean {
    private final String id, name;

    public ProvinceBean(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }

    public String getName() { return name; }
}
