/*
 * Sends the driver app's backend requests and keeps the signed-in driver's session, shared through
 * getInstance. Most endpoint methods hand a map to call, which adds the session token and posts
 * the map as JSON. They then return the raw Result, turn list data into bean lists with listOf, or
 * wrap the answer with typed into a Response. login and register fill the session from the answer,
 * and a "logout" message from the server clears the token. GET, POST and the uploads build their
 * own requests. Every request blocks the calling thread until OkHttp answers or times out.
 */
package com.qd.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qd.api.utils.AppUtils;
import com.qd.viewlibrary.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Client of the app's backend and holder of the driver's session. Every call is a blocking POST of
 * a JSON object to {@code <base>/<method>}; the answer is {code, message, data}. The base address
 * comes from the system property {@code jhtms.api}, which points at this machine.
 */
public class RestApi {
    public static final String BASE_URL_PROPERTY = "jhtms.api";
    /**
     * Ends in a slash because call appends the method name directly, so "getConfig" is posted to
     * the default address followed by getConfig.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18090/api/";
    /** The backend's address, and the paths that screens join to it. */
    public static final String URLHEAD = baseUrl();
    /**
     * URLHEAD is computed once, when the class loads. call and the upload methods read baseUrl()
     * on every request, so setting the property later changes where they post but not URLHEAD.
     */
    public static final String JHAPI_ESCORT_BASE_INFO = "getVehicleInfo";
    public static final String JHAPPLICATIONCONFIG = "getConfig";
    public static final String JHIMAGEPHRASE = "phraseImage";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static RestApi instance;

    /**
     * The untyped answer. code 1 is what the checks below treat as success, and 0 also marks a
     * local network or parse failure. isOk and url are set only by getContract and applyCert.
     */
    public static class Result {
        public int code;
        public String message;
        public Object data;
        public boolean isOk;
        public String url;
    }

    /** A typed answer: resultCode 200 for success, msg, and data as the given type. */
    public static class Response<T> {
        public int resultCode;
        public String msg;
        public T data;
    }

    /**
     * Code 1 becomes resultCode 200 and other codes pass through, so a network failure shows as 0.
     * Data is set only on success: a value already of the type is cast, and anything else is
     * written to JSON text and parsed back as the type, as when a JSONObject becomes an
     * AppStatusInfo.
     */
    private static <T> Response<T> typed(Result result, Class<T> type) {
        Response<T> response = new Response<>();
        response.resultCode = result.code == 1 ? 200 : result.code;
        response.msg = result.message;
        if (result.code == 1 && result.data != null) {
            response.data = type.isInstance(result.data) ? type.cast(result.data)
                    : JSON.parseObject(JSON.toJSONString(result.data), type);
        }
        return response;
    }

    /**
     * One client serves every request of this instance. A connect waits up to 10 s and each read
     * up to 30 s; past that, call reports code 0.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    /**
     * Null means signed out. call and the upload methods attach this token to each request.
     */
    private String token;
    private String userIdInJhServer;
    private String userIdServer;
    /**
     * userType is sent as "type" on login. userType and userId both start at 2 and are replaced
     * together when a login or register answer carries a type.
     */
    private String userType = "2";
    private int userId = 2;
    private String name;
    private String userName;
    private String headIcon;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative bound, so an unset position
     * reads as a tiny positive number rather than 0.
     */
    private double longitude = Double.MIN_VALUE;
    private double latitude = Double.MIN_VALUE;
    private String address;

    public static synchronized RestApi getInstance() {
        if (instance == null) {
            instance = new RestApi();
        }
        return instance;
    }

    public static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /** Posts the map to the backend's method and reads its answer; a failed call gives code 0. */
    public Result call(String method, Map<?, ?> map) {
        Result result = new Result();
        // The caller's map is copied, so adding the token never changes it. A null map sends only
        // the token, or {} when signed out.
        Map<Object, Object> body = new LinkedHashMap<>();
        if (map != null) {
            body.putAll(map);
        }
        // A token the caller already put in the map wins over the session's.
        if (token != null && !body.containsKey("token")) {
            body.put("token", token);
        }
        Request request = new Request.Builder().url(baseUrl() + method)
                .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body))).build();
        // The HTTP status is not looked at here: the body is parsed whatever the status, and only
        // its code field decides success.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            JSONObject json = JSON.parseObject(response.body().string());
            // getIntValue gives 0 when code is absent, so such an answer reads as a failure.
            result.code = json.getIntValue("code");
            result.message = json.getString("message");
            result.data = json.get("data");
            if ("logout".equals(result.message) && token != null) {
                // The server ended the session: on the main thread, the token clears and the
                // screens hear of it through "LOGOUT", in one step.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The token is checked again on the main thread, so two logout answers that
                    // arrive together broadcast LOGOUT only once.
                    if (token != null) {
                        token = null;
                        LocalBroadcastManager.getInstance(AppUtils.application()).sendBroadcast(new Intent("LOGOUT"));
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            result.code = 0;
            result.message = "网络错误";
        }
        return result;
    }

    /** Turns a list payload into a real ArrayList of the bean type. */
    public static <T> Result listOf(Result result, Class<T> type) {
        // Only a successful array is converted; any other answer comes back unchanged, so callers
        // that cast data to a list must check code first. The list is copied into an ArrayList
        // because toJavaList is declared to return only a List.
        if (result.code == 1 && result.data instanceof JSONArray) {
            result.data = new ArrayList<>(((JSONArray) result.data).toJavaList(type));
        }
        return result;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // The arguments are read as key, value pairs. An odd trailing key is dropped: map("a", 1,
        // "b") gives {a=1}. A key that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public Result login(String account, String password) {
        // The credentials go with the current userType, which stays "2" until an earlier answer
        // changes it.
        Result result = call("login", map("account", account, "password", password, "type", userType));
        if (result.code == 1 && result.data instanceof JSONObject) {
            // The session is filled only from a successful object answer; any other answer leaves
            // the previous session in place.
            setSession((JSONObject) result.data);
        }
        return result;
    }

    public Result register(String phone, String password, String code, String userType) {
        // The type sent is the argument, not the userType field; the field changes only if the
        // answer carries a type.
        Result result = call("register", map("mobile", phone, "password", password, "code", code, "type", userType));
        if (result.code == 1 && result.data instanceof JSONObject) {
            setSession((JSONObject) result.data);
        }
        return result;
    }

    /**
     * Overwrites the session fields from the answer, and a field the server leaves out becomes
     * null. A non-numeric type makes Integer.parseInt throw NumberFormatException out of login or
     * register, after the token and both user ids are already set.
     */
    private void setSession(JSONObject data) {
        token = data.getString("token");
        userIdInJhServer = data.getString("userID");
        userIdServer = data.getString("partyID");
        if (data.getString("type") != null) {
            userType = data.getString("type");
            userId = Integer.parseInt(userType);
        }
        name = data.getString("name");
        userName = data.getString("userName");
        headIcon = data.getString("headIcon");
    }

    public Result getVerifyCode(Map<String, String> map) {
        return call("getVerifyCode", map);
    }

    public boolean isLogin() {
        // An empty token counts as signed out, the same as null.
        return token != null && !token.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public String getUserIdInJhServer() {
        return userIdInJhServer;
    }

    public String getUserIdServer() {
        return userIdServer;
    }

    public String getUserType() {
        return userType;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    private int isRealNameRegistration;
    private String fileUrl;
    private String appStatus;
    private Object appStatusInfo;

    public void setIsRealNameRegistration(int value) {
        isRealNameRegistration = value;
    }

    public int getIsRealNameRegistration() {
        return isRealNameRegistration;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public void setAppStatusInfo(Object info) {
        appStatusInfo = info;
    }

    // The driver home's background work.

    public Result getShipment(Object map) {
        // The argument is cast to a map, so any other object throws ClassCastException. A null
        // passes the cast and sends only the token.
        return listOf(call("getShipment", (Map<?, ?>) map), com.qd.api.json.WaybillBean.class);
    }

    /** The driver's waybills in transport; a refusal throws with the server's message. */
    @SuppressWarnings("unchecked")
    public java.util.ArrayList<com.qd.api.json.WaybillBean> getWaybillList(Map<?, ?> map) {
        // A refusal or a network failure throws with the answer's message. On success the list
        // made by listOf is returned, which is null when the server sends no data.
        Result result = getShipment(map);
        if (result.code != 1) {
            throw new IllegalStateException(result.message);
        }
        return (java.util.ArrayList<com.qd.api.json.WaybillBean>) result.data;
    }

    /**
     * Posts to the same endpoint as reportGpsPosition.
     */
    public Result putLocation(Map<?, ?> map) {
        return call("reportGpsPosition", map);
    }

    public Result getShipmentTransport(Map<?, ?> map) {
        return listOf(call("getShipmentTransport", map), com.qd.api.json.WaybillBean.class);
    }

    public Result getShipmentOld(Map<?, ?> map) {
        return listOf(call("getShipmentOld", map), com.qd.api.json.WaybillBean.class);
    }

    public Result getShipmentNewDriverPauseing(Map<?, ?> map) {
        return listOf(call("getShipmentNewDriverPauseing", map), com.qd.api.json.WaybillBean.class);
    }

    public Result updateShipmentPuaseStatus(Map<?, ?> map) {
        return call("updateShipmentPuaseStatus", map);
    }

    public Result putPlatInfo(Map<?, ?> map) {
        return call("putPlatInfo", map);
    }

    public Result reportGpsPosition(Map<?, ?> map) {
        return call("reportGpsPosition", map);
    }

    public Result putOrderTruck(Map<?, ?> map) {
        return call("putOrderTruck", map);
    }

    public Result updateShipment(Map<?, ?> map) {
        return call("updateShipment", map);
    }

    // The driver home's user-facing work.

    /** The latest app version that the server offers, or null when it offers none. */
    public com.qd.api.json.AppInfoJson getAppInfo(Map<?, ?> map) {
        Result result = call("getAppInfo", map);
        // A failure, or a success without an object, gives null, just as when no version is
        // offered.
        return result.code == 1 && result.data instanceof JSONObject
                ? ((JSONObject) result.data).toJavaObject(com.qd.api.json.AppInfoJson.class) : null;
    }

    public Result appVersionUpdate(Object map) {
        // Returns the raw Result of the same endpoint that getAppInfo reads.
        return call("getAppInfo", (Map<?, ?>) map);
    }

    public Result updateIcon(Object map) {
        return call("updateIcon", (Map<?, ?>) map);
    }

    public Result updateRegJGID(Map<?, ?> map) {
        return call("updateRegJGID", map);
    }

    public Result getCityList(String type) {
        return call("getCityList", map("type", type));
    }

    public Result realNameRegistration(Map<?, ?> map) {
        return call("realNameRegistration", map);
    }

    /** The driver's own information: name, driverType, fddStatus, app_status, canUpdateInfo. */
    public Result getMyInfo(Map<?, ?> map) {
        return call("getMyInfo", map);
    }

    /** Upgrades the driver's type; the request runs when it is awaited. */
    public java.util.concurrent.Callable<Result> updateDriverType(Map<?, ?> map) {
        // Nothing is sent until call() runs, and each call() sends a new request on the thread
        // that runs it.
        return () -> call("updateDriverType", map);
    }

    public Result getPersonCertinfo(Map<?, ?> map) {
        return call("getPersonCertinfo", map);
    }

    /** Uploads a file; data is the stored file's server path. */
    public Result uploadImage(String path) {
        // A missing file returns code 0 with a fixed message, and nothing is sent.
        Result result = new Result();
        java.io.File file = new java.io.File(path);
        if (!file.isFile()) {
            result.message = "文件不存在";
            return result;
        }
        // The token goes as a form field, empty when signed out, because this multipart request
        // does not pass through call.
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(baseUrl() + "uploadImage").post(body).build();
        try (okhttp3.Response response = client.newCall(request).execute()) {
            // Unlike call, a logout message here leaves the session as it is. A failure keeps the
            // 0 that code starts with.
            JSONObject json = JSON.parseObject(response.body().string());
            result.code = json.getIntValue("code");
            result.message = json.getString("message");
            result.data = json.get("data");
        } catch (IOException | RuntimeException e) {
            result.message = "网络错误";
        }
        return result;
    }

    // The my-information tab.

    public Response<com.qd.api.json.CommentUserInfo> getRateInfoApi(android.content.Context context, Map<?, ?> map) {
        return typed(call("getRateInfo", map), com.qd.api.json.CommentUserInfo.class);
    }

    public Response<com.qd.api.json.AppStatusInfo> getAppStatusApi(Map<?, ?> map) {
        return typed(call("getAppStatus", map), com.qd.api.json.AppStatusInfo.class);
    }

    public Response<Integer> getCountAPI(Map<?, ?> map) {
        // An Integer from fastjson is cast directly; other number types go through the JSON round
        // trip in typed.
        return typed(call("getCount", map), Integer.class);
    }

    public Response<com.qd.api.json.RealNameInfo> isRealNameRegistrationApi(Map<?, ?> map) {
        return typed(call("isRealNameRegistration", map), com.qd.api.json.RealNameInfo.class);
    }

    public Response<com.qd.api.json.RealNameInfo> getToRealAuthenticationApi(Map<?, ?> map) {
        return typed(call("getToRealAuthentication", map), com.qd.api.json.RealNameInfo.class);
    }

    public Response<String> authApi(Map<?, ?> map) {
        return typed(call("auth", map), String.class);
    }

    // Real-name e-sign authentication.

    public Result getContract(Map<?, ?> map) {
        Result result = call("getContract", map);
        // isOk is true exactly when code is 1. url is read only from a successful object answer
        // and stays null otherwise.
        result.isOk = result.code == 1;
        if (result.isOk && result.data instanceof JSONObject) {
            result.url = ((JSONObject) result.data).getString("url");
        }
        return result;
    }

    public Result applyCert(Map<?, ?> map) {
        Result result = call("applyCert", map);
        result.isOk = result.code == 1;
        return result;
    }

    // Bank card maintenance.

    public Result getBankInfo(Map<?, ?> map) {
        return call("getBankInfo", map);
    }

    public Result modifyBankCard(Map<?, ?> map) {
        return call("modifyBankCard", map);
    }

    /** Reads an ID-card photo; the map's configure gives the side. */
    public Result getIdBackInfo(Map<?, ?> map) {
        // Posts to the same endpoint as phraseIdCard; only the map's contents tell the two sides
        // apart.
        return call("phraseIdCard", map);
    }

    /** Recognises an uploaded ID card's front: name, num, address. */
    public Result phraseIdCard(Map<?, ?> map) {
        return call("phraseIdCard", map);
    }

    /** Recognises an uploaded bank card: cardNumber, bankName. */
    public Result phraseBankCard(Map<?, ?> map) {
        return call("phraseBankCard", map);
    }

    // Calls by address, answered as the server's raw JSON text.

    private String text(Request request) throws IOException {
        // Unlike call, a non-2xx status throws an IOException naming the status code, and the body
        // text is returned without being parsed.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    private Map<Object, Object> withToken(Map<?, ?> params) {
        // The params are copied, so the token never lands in the caller's map. A null params map
        // throws NullPointerException.
        Map<Object, Object> body = new LinkedHashMap<>(params);
        if (token != null && !body.containsKey("token")) {
            body.put("token", token);
        }
        return body;
    }

    public String GET(String url, Map<String, ?> params) throws IOException {
        // The url is used as given, not joined to the base address, and HttpUrl.get throws
        // IllegalArgumentException for a malformed one. Each value goes through String.valueOf, so
        // a null value is sent as the text null.
        okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.get(url).newBuilder();
        for (Map.Entry<Object, Object> e : withToken(params).entrySet()) {
            builder.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return text(new Request.Builder().url(builder.build()).get().build());
    }

    public String POST(String url, Map<String, ?> params) throws IOException {
        // The url is used as given; the body is the params plus the session token, as JSON.
        return text(new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(withToken(params)))).build());
    }

    /** Uploads a file and answers the server's JSON text; its data is the stored file's path. */
    public String uploadImageFile(String path) throws IOException {
        // The Result is folded back into {code, message, data} text, so a missing file or network
        // failure comes back as code 0 rather than as an IOException.
        Result result = uploadImage(path);
        JSONObject json = new JSONObject();
        json.put("code", result.code);
        json.put("message", result.message);
        json.put("data", result.data);
        return json.toJSONString();
    }

    /** Uploads each file; data is the stored files' server paths, joined by ",". */
    public Result uploadMultiImage(java.util.ArrayList<String> paths) {
        StringBuilder joined = new StringBuilder();
        // The files upload one after another. The first failed upload's Result is returned as it
        // is, and the paths after it are not tried.
        for (String path : paths) {
            Result one = uploadImage(path);
            if (one.code != 1) {
                return one;
            }
            // Server paths are joined with commas: data "a.jpg" then "b.jpg" gives "a.jpg,b.jpg".
            // An empty list gives code 1 with empty data.
            joined.append(joined.length() == 0 ? "" : ",").append(one.data);
        }
        Result result = new Result();
        result.code = 1;
        result.data = joined.toString();
        return result;
    }

    // The cargo supply tab.

    /** The driver's trucks: truck_id, name and status of each. */
    public Result getTruckList(Map<?, ?> map) {
        return call("getTruckList", map);
    }

    /** The numbers of the driver's shipments that hold shipmentNo. */
    public Result searchShipment(Map<?, ?> map) {
        return call("searchShipment", map);
    }

    public Result saveBulkShipment(com.qd.api.json.BulkShipment bulkShipment) {
        // fastjson turns the bean into a JSONObject, which is a Map keyed by the bean's public
        // field names.
        return call("saveBulkShipment", (Map<?, ?>) JSON.toJSON(bulkShipment));
    }

    /** The address of a position; data has formatted_address. */
    public Result getCurrentLocation(Map<?, ?> map) {
        return call("getCurrentLocation", map);
    }
}
