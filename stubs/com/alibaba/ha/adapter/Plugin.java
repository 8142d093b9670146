// Stand-in for the Aliyun EMAS HA adapter (Aliyun repository, not on Maven Central), a plain stand-in: the monitoring plugins.
package com.alibaba.ha.adapter;

public enum Plugin { apm }
