/*
 * Server area paired with an integer signal value.
 */
package co.mellevel.lib.model;

import androidx.annotation.Keep;

@Keep
public class ServerInfo {
    public ServerArea serverArea;
    public int signal;
}
