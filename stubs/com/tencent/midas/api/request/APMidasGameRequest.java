/* Stand-in for Midas's game-currency pay request (billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public boolean isCanChange;
    public String pf;
    public String pfKey;
    public String acctType;
    public String saveValue;
    public int resId;
}
