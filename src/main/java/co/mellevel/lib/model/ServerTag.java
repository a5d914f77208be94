/*
 * Named counter with an empty name and zero count by default.
 */
package co.mellevel.lib.model;

public final class ServerTag {

    public String name = "";
    public int count = 0;

}
