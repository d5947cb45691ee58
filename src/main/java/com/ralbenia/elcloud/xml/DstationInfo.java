package com.ralbenia.elcloud.xml;

import java.io.Serializable;

/**
 * The user's Dstation (dedicated VM) as the ClientInfo reply names it; checkVmInfo asks the
 * VM coordinator for it.
 */
public class DstationInfo implements Serializable {
	private static final long serialVersionUID = 3171853921398845571L;

	private String vmId = "";
	private String hostName = "";
	private String vmServiceName = "";
	private String vmGroupId = "";

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getVmServiceName() {
		return vmServiceName;
	}

	public void setVmServiceName(String vmServiceName) {
		this.vmServiceName = vmServiceName;
	}

	public String getVmGroupId() {
		return vmGroupId;
	}

	public void setVmGroupId(String vmGroupId) {
		this.vmGroupId = vmGroupId;
	}
}
