/*
 * Flag and area pair used to select servers by location; toString renders it as a two-field JSON
 * object.
 */
package co.mellevel.lib.model;

import androidx.annotation.Keep;

@Keep
public class ServerArea {
    public String flag;
    public String area;

    public ServerArea() {
    }

    public ServerArea(String flag, String area) {
        this.flag = flag;
        this.area = area;
    }

    @Override
    public String toString() {
        return "{\"flag\":\"" + flag + "\",\"area\":\"" + area + "\"}";
    }
}
