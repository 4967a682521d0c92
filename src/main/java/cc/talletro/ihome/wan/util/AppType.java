/*
 * Maps each client kind to the code string sent in messages; getAppType returns that code.
 */
package cc.talletro.ihome.wan.util;

/**
 * 客户端类型，随注册和连接网关消息发给服务器；PC 类型的 SSL 连接用 JKS 证书，其余用 BKS 证书
 */
public enum AppType {
	TYPE_ANDROID_PHONE("1"), TYPE_PC("2");

	private final String appType;

	private AppType(String appType) {
		this.appType = appType;
	}

	public String getAppType() {
		return appType;
	}
}
