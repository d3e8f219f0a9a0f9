// Stand-in for com.sobot.chat.api.apiUtils.ZhiChiUrlApi (Sobot customer service): addresses of the
// Sobot service. No Sobot service can be had here, so there is no upload address.
package com.sobot.chat.api.apiUtils;

public final class ZhiChiUrlApi {
    public static String uploadFile;

    private ZhiChiUrlApi() {
    }
}
