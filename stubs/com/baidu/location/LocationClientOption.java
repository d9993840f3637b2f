// Stand-in for Baidu location's LocationClientOption: stores the options the app sets (no locating service here).
package com.baidu.location;

public class LocationClientOption {
    private String coorType;
    private String serviceName;
    private int priority;
    private String addrType;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
