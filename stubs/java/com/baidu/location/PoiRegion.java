/*
 * Stand-in for the Baidu Location SDK's PoiRegion (com.baidu.location), which no registry serves:
 * the area (campus, estate, ...) a fix lies in.
 */
package com.baidu.location;

public class PoiRegion {

    private final String name;

    public PoiRegion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
