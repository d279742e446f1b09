/* Stand-in for HMS's player info entity; see HMSAgent. */
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
    public String rank;
    public String role;
    public String area;
}
