/* Stand-in for Midas's pay result (billing service, not rebuilt): 0 paid, -1 error, 2 cancelled. */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String resultMsg = "";
}
