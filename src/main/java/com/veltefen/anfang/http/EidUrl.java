/*
 * Holds the endpoint addresses as static strings, each built once from the shared host field when
 * the class is first loaded.
 */
package com.veltefen.anfang.http;

/**
 * Description ：URL集合类
 */
public class EidUrl {
    // 服务器地址，端口
    static String eid_http_home = "service.example";
    /**
     * The login, token, log, upload, user-info, search and edit-status endpoints all join this
     * port to the host. The version-check and scan-page addresses carry their own fixed port
     * instead. Because the URLs are concatenated during class initialisation, changing the host or
     * port fields at run time does not update the URL strings that were already built.
     */
    static String eid_http_port = "9001";
    /**
     * 版本检查地址
     **/
    public static String eid_http_updata = "https://" + eid_http_home + ":8081/apk/version_json.json";

    /**
     * 登陆URL
     **/
    public static String url_login = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/login";
    /**
     * 检查token
     **/
    public static String url_check_token = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/checkToken";
    /**
     * 发送日志
     **/
    public static String url_log = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/addlog";
    /**
     * 上传用户信息
     **/
    public static String url_post = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/putUserInfo";
    /**
     * 获取用户信息（BARD）
     **/
    public static String url_get_user_info = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/getUserInfoByBard";
    /**
     * search所有用户
     **/
    public static String url_search = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/searchVisitors";
    /**
     * search单人员可编辑状态
     **/
    public static String url_check_user = "https://" + eid_http_home + ":" + eid_http_port + "/vRegister/searchIsClose";

    /**
     * zxing 地址
     **/
    public static String url_zxing = "https://" + eid_http_home + ":8081/dist/index.html#/?";
}
