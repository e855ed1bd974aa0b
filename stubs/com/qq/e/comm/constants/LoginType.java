/* Stand-in for Tangram ads' login type (ad service, not rebuilt). */
package com.qq.e.comm.constants;

public enum LoginType {
    Unknow,
    QQ,
    WeiXin
}
