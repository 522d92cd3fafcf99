// Stand-in for the XMW channel SDK's role model (the SDK is served by no registry).
package com.xmwsdk.model;

public class GameRoleInfo {
    private String accountid, serverid, servername, rolename, rolelv, rolevip, gold, diamond, profession;

    public void setAccountid(String v) { accountid = v; }
    public void setServerid(String v) { serverid = v; }
    public void setServername(String v) { servername = v; }
    public void setRolename(String v) { rolename = v; }
    public void setRolelv(String v) { rolelv = v; }
    public void setRolevip(String v) { rolevip = v; }
    public void setGold(String v) { gold = v; }
    public void setDiamond(String v) { diamond = v; }
    public void setProfession(String v) { profession = v; }

    @Override
    public String toString() {
        return "GameRoleInfo{accountid=" + accountid + ", serverid=" + serverid + ", servername=" + servername
                + ", rolename=" + rolename + ", rolelv=" + rolelv + ", rolevip=" + rolevip + ", gold=" + gold
                + ", diamond=" + diamond + ", profession=" + profession + "}";
    }
}
