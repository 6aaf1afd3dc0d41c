/*
 * Static entry points for every server call. Each call reports its outcome to an HttpListener
 * through onSuccess, onFailed or onHttpFailed. Most calls flatten the request object into form
 * fields with objToHash and post them through OkHttpUtils with the stored token in a "token"
 * header. They then parse the JSON reply with a shared Gson and branch on its code string. When no
 * token is stored, these calls report "relogin" at once and send nothing, so login must succeed
 * first. The two scan and push calls instead post the object as a JSON body through
 * MyHttpConnection to fixed gateway addresses, with no token.
 */
package com.veltefen.anfang.http;

import android.text.TextUtils;
import android.util.Log;

import com.veltefen.anfang.BaseTools;
import com.veltefen.anfang.bean.api.ApiCheck;
import com.veltefen.anfang.bean.api.ApiGetUserInfo;
import com.veltefen.anfang.bean.api.ApiJpush;
import com.veltefen.anfang.bean.api.ApiLogin;
import com.veltefen.anfang.bean.api.ApiPost;
import com.veltefen.anfang.bean.api.ApiSearch;
import com.veltefen.anfang.bean.api.ApiZxingGetUser;
import com.veltefen.anfang.bean.api.CheckToken;
import com.veltefen.anfang.http.base.MyConnectionHandler;
import com.veltefen.anfang.http.base.MyHttpConnection;
import com.veltefen.anfang.http.base.MyHttpConnectionCallBack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

public class Http {
    /**
     * Turning off HTML escaping keeps characters such as '<', '>', '=' and '&' literal in the JSON
     * bodies sent by the gateway calls.
     */
    private static Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * This flag is false and nothing here changes it, so the Log.e calls on raw responses stay
     * disabled.
     */
    private static boolean isLog = false;

    /**
     * 登陆
     */
    public static void login(Object object, HttpListener listener) {
        try {
            // Login is the only form call that sends no token header, because it is the call that
            // obtains one.
            HashMap<String, String> hashMap = objToHash(object);
            PostFormBuilder post = OkHttpUtils.post();
            post.params(hashMap);
            post.url(EidUrl.url_login).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onHttpFailed();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                    try {
                        ApiLogin api = mGson.fromJson(response, ApiLogin.class);
                        // Any code other than "0000" becomes "relogin" here, so the caller cannot
                        // tell a bad password from an expired session. A reply with no code makes
                        // getCode() return null, and the resulting NullPointerException is caught
                        // below as onHttpFailed.
                        if (api.getCode().equals("0000")) {
                            listener.onSuccess(api.getData());
                        } else if (api.getCode().equals("9999")) {
                            listener.onFailed("relogin");
                        } else if (api.getCode().equals("9998")) {
                            listener.onFailed("relogin");
                        } else {
                            listener.onFailed("relogin");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onHttpFailed();
                    }
                }
            });
        } catch (Exception e) {
            listener.onHttpFailed();
        }
    }

    /**
     * 上传用户信息
     **/
    public static void post(Object object, HttpListener listener) {
        try {
            PostFormBuilder post = OkHttpUtils.post();
            // A missing token is reported synchronously, on the caller's thread, before any
            // request is built.
            if (TextUtils.isEmpty(BaseTools.getToken())) {
                listener.onFailed("relogin");
                return;
            } else {
                post.addHeader("token", BaseTools.getToken());
            }
            // objToHash runs only after the token check, so a call with no token never reflects
            // over the request object.
            HashMap<String, String> hashMap = objToHash(object);
            post.params(hashMap);
            post.url(EidUrl.url_post).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onHttpFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                    try {
                        ApiPost api = mGson.fromJson(response, ApiPost.class);
                        // After login, "0000" passes only the data part of the reply to onSuccess,
                        // "9999" asks the caller to log in again, and any other code is treated
                        // like a network failure.
                        if (api.getCode().equals("0000")) {
                            listener.onSuccess(api.getData());
                        } else if (api.getCode().equals("9999")) {
                            listener.onFailed("relogin");
                        } else {
                            listener.onHttpFailed();
                        }
                    } catch (Exception e) {
                        listener.onHttpFailed();
                    }
                }
            });
        } catch (Exception e) {
            listener.onHttpFailed();
        }
    }

    /**
     * 通过二维码数据获取用户
     **/
    public static void getZxingUser(Object object, final HttpListener listener) {
        // This gateway call bypasses OkHttpUtils and the token. The request object is sent as
        // JSON, and the whole parsed reply reaches onSuccess without any check of its code.
        MyHttpConnection connection = new MyHttpConnection("https://gateway.example:19910/h5platform/identity/qrcode/reqdata",
                mGson.toJson(object),
                new MyConnectionHandler(new MyHttpConnectionCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        if (isLog) {
                            Log.e("timo", data);
                        }
                        try {
                            listener.onSuccess(mGson.fromJson(data, ApiZxingGetUser.class));
                        } catch (Exception e) {
                            // Only a reply that Gson cannot parse lands here. Transport errors go
                            // to onError instead, so callers can tell bad data from a failed
                            // connection.
                            listener.onFailed("ERROR_NET_PARAMS");
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onHttpFailed();
                    }
                }));
        // The request is sent only after start is called. Until then, constructing the connection
        // does nothing.
        connection.start();
    }

    /**
     * jpush
     **/
    public static void getJpushPost(Object object, final HttpListener listener) {
        // This follows the same path as getZxingUser but against the message endpoint. It also
        // skips the isLog response logging.
        MyHttpConnection connection = new MyHttpConnection("https://gateway.example:19910/h5platform/identity/user/sendmessage",
                mGson.toJson(object),
                new MyConnectionHandler(new MyHttpConnectionCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            listener.onSuccess(mGson.fromJson(data, ApiJpush.class));
                        } catch (Exception e) {
                            listener.onFailed("ERROR_NET_PARAMS");
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onHttpFailed();
                    }
                }));
        connection.start();
    }

    /**
     * 查询用户可修改状态
     **/
    public static void checkUser(Object object, HttpListener listener) {
        try {
            PostFormBuilder post = OkHttpUtils.post();
            // The same token guard and header are used by post, getUserInfo, checkToken, addLog
            // and search.
            if (TextUtils.isEmpty(BaseTools.getToken())) {
                listener.onFailed("relogin");
                return;
            } else {
                post.addHeader("token", BaseTools.getToken());
            }
            HashMap<String, String> hashMap = objToHash(object);
            post.params(hashMap);
            post.url(EidUrl.url_check_user).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onHttpFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                    try {
                        ApiCheck api = mGson.fromJson(response, ApiCheck.class);
                        if (api.getCode().equals("0000")) {
                            // onSuccess receives api.getData(), whatever type ApiCheck declares
                            // for it. Callers must cast it to that type.
                            listener.onSuccess(api.getData());
                        } else if (api.getCode().equals("9999")) {
                            listener.onFailed("relogin");
                        } else {
                            listener.onHttpFailed();
                        }
                    } catch (Exception e) {
                        listener.onHttpFailed();
                    }
                }
            });
        } catch (Exception e) {
            listener.onHttpFailed();
        }
    }

    /**
     * 获取用户信息
     **/
    public static void getUserInfo(Object object, HttpListener listener) {
        try {
            PostFormBuilder post = OkHttpUtils.post();
            if (TextUtils.isEmpty(BaseTools.getToken())) {
                listener.onFailed("relogin");
                return;
            } else {
                post.addHeader("token", BaseTools.getToken());
            }
            HashMap<String, String> hashMap = objToHash(object);
            post.params(hashMap);
            post.url(EidUrl.url_get_user_info).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onHttpFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                    try {
                        ApiGetUserInfo api = mGson.fromJson(response, ApiGetUserInfo.class);
                        if (api.getCode().equals("0000")) {
                            // Only the nested idInfo object is passed on. If data is null, the
                            // NullPointerException is caught and reported as onHttpFailed.
                            listener.onSuccess(api.getData().getIdInfo());
                        } else if (api.getCode().equals("9999")) {
                            listener.onFailed("relogin");
                        } else {
                            listener.onHttpFailed();
                        }
                    } catch (Exception e) {
                        listener.onHttpFailed();
                    }
                }
            });
        } catch (Exception e) {
            listener.onHttpFailed();
        }
    }

    /**
     * 检查token是否超时
     **/
    public static void checkToken(HttpListener listener) {
        try {
            PostFormBuilder post = OkHttpUtils.post();
            if (TextUtils.isEmpty(BaseTools.getToken())) {
                listener.onFailed("relogin");
                return;
            } else {
                post.addHeader("token", BaseTools.getToken());
            }
            // checkToken posts no form parameters; the token header is the whole request.
            post.url(EidUrl.url_check_token).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onHttpFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                    try {
                        CheckToken api = mGson.fromJson(response, CheckToken.class);
                        if (api.getCode().equals("0000")) {
                            // The whole CheckToken object is passed, not its data field.
                            listener.onSuccess(api);
                        } else if (api.getCode().equals("9998")) {
                            listener.onFailed("relogin");
                        } else {
                            listener.onHttpFailed();
                        }
                    } catch (Exception e) {
                        listener.onHttpFailed();
                    }
                }
            });
        } catch (Exception e) {
            listener.onHttpFailed();
        }
    }

    /**
     * 发送日志
     **/
    public static void addLog(Object object, HttpListener listener) {
        // This is fire-and-forget. After the token check, the listener is never called: transport
        // errors, bad replies and exceptions are all ignored.
        try {
            PostFormBuilder post = OkHttpUtils.post();
            if (TextUtils.isEmpty(BaseTools.getToken())) {
                listener.onFailed("relogin");
                return;
            } else {
                post.addHeader("token", BaseTools.getToken());
            }
            HashMap<String, String> hashMap = objToHash(object);
            post.params(hashMap);
            post.url(EidUrl.url_log).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 搜索用户
     **/
    public static void search(Object object, HttpListener listener) {
        try {
            PostFormBuilder post = OkHttpUtils.post();
            // If the token is empty, the search is abandoned with "relogin" and no request is
            // sent.
            if (TextUtils.isEmpty(BaseTools.getToken())) {
                listener.onFailed("relogin");
                return;
            } else {
                post.addHeader("token", BaseTools.getToken());
            }
            HashMap<String, String> hashMap = objToHash(object);
            post.params(hashMap);
            post.url(EidUrl.url_search).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onHttpFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (isLog) {
                        Log.e("timo", response);
                    }
                    try {
                        ApiSearch api = mGson.fromJson(response, ApiSearch.class);
                        if (api.getCode().equals("0000")) {
                            // onSuccess receives whatever the data field of ApiSearch holds,
                            // typically the result list given to the search adapter.
                            listener.onSuccess(api.getData());
                        } else if (api.getCode().equals("9999")) {
                            listener.onFailed("relogin");
                        } else {
                            listener.onHttpFailed();
                        }
                    } catch (Exception e) {
                        listener.onHttpFailed();
                    }
                }
            });
        } catch (Exception e) {
            listener.onHttpFailed();
        }
    }

    /**
     * 将对象（含父类）的非空字段转为表单参数
     **/
    public static HashMap<String, String> objToHash(Object obj) {
        // A LinkedHashMap keeps the fields in the order they are found, so form parameters are
        // sent subclass-first and in declaration order. The method still declares HashMap as its
        // return type.
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        try {
            Class<?> clazz = obj.getClass();
            List<Class<?>> clazzs = new ArrayList<Class<?>>();
            // A do-while ensures the object's own class is always added before the loop stops at
            // Object. If obj is null, getClass throws, the exception is caught below, and an empty
            // map is returned. If obj is a plain Object, getSuperclass returns null and equals
            // throws, which also gives an empty map.
            do {
                clazzs.add(clazz);
                clazz = clazz.getSuperclass();
            } while (!clazz.equals(Object.class));
            // When a superclass declares a field with the same name as a subclass field, its value
            // overwrites the earlier one. The key keeps its first position, so the parent's value
            // is the one sent.
            for (Class<?> iClazz : clazzs) {
                Field[] fields = iClazz.getDeclaredFields();
                for (Field field : fields) {
                    // Static fields (constants, serialVersionUID) are not request parameters.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        // setAccessible lets private fields of bean classes be read without
                        // getters.
                        field.setAccessible(true);
                        // Null fields are left out of the form entirely instead of being sent as
                        // the text "null".
                        if (field.get(obj) != null) {
                            String objVal = String.valueOf(field.get(obj));
                            // A non-null field whose string form is empty, such as "", is also
                            // dropped. Numbers and booleans always pass, so 0 or false is sent as
                            // "0" or "false".
                            if (!TextUtils.isEmpty(objVal)) {
                                hashMap.put(field.getName(), objVal);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure stops the walk but keeps the fields gathered so far. The
            // caller therefore gets a partial map rather than an exception.
            e.printStackTrace();
        }

        // The map is never null, so callers can pass it straight to post.params.
        return hashMap;
    }

}
