package com.valvirio.sil;

import android.util.Base64;

import com.valvirio.sil.exception.SILException;
import com.valvirio.sil.exception.SILExceptionFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SIL client library implement class.
 * Communicate with the HTTP server using this class, you can complete user registration
 * and login,upload and down load file on the server also some other function.
 * If you want to customize your request and response, you can use {@link #startCustomizeRequest}
 */
public class SIL implements SILConstants {

    String site = null;
    String secretKey = null;
    String requestCode = null;
    byte[] nonce = null;
    Map<String, String> headCommonMap = null;
    Map<String, String> headCustomizeMap = null;
    /**
     * byte[] keys compare by identity, so putting the same key text twice gives two entries
     * instead of replacing the first.
     */
    Map<byte[], byte[]> bodyCustomizeMap = null;
    Response responseCustomizeRequest = null;

    boolean logEnable = false;
    boolean cisLoginEnable = false;
    private int connectionTimeout = 15; // default timeout
    private boolean sslCheck = false;

    /** The constructor. */
    private SIL() {

    }

    /**
     * Gets a new instance of SIL.
     * sslCheck is passed on to every request of this instance.
     */
    public static SIL newInstance(String site, String secretKey, String basicAuthUser,
            String basicAuthPassword, String sdkVersion, String sdkClient, String titleCode,
            boolean sslCheck) throws SILException {
        // site, sdkVersion, sdkClient and titleCode must be non-empty. secretKey is checked only
        // by the calls that digest with it.
        if(site == null || site.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_SITE);
        }
        if(sdkVersion == null || sdkVersion.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_VERSION);
        }
        if(sdkClient == null || sdkClient.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_CLIENT);
        }
        if(titleCode == null || titleCode.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_TITLECODE);
        }

        SIL sil = new SIL();
        sil.site = site;
        sil.secretKey = secretKey;
        // sslCheck is fixed for this instance and passed to every request made through connect.
        sil.sslCheck = sslCheck;

        // For example, user "u" and password "p" give "u:p", which encodes to "dTpw", so the
        // header is "Basic dTpw". NO_WRAP keeps the value on one line with no trailing newline.
        byte[] authorizationByte  = (basicAuthUser +":"+ basicAuthPassword).getBytes();
        String authorizationString = Base64.encodeToString(authorizationByte,Base64.NO_WRAP);
        String authorization = "Basic "+ authorizationString;

        Map<String,String> headMap = new HashMap<String ,String>();
        headMap.put(REQUEST_HEAD_VERSION, sdkVersion);
        headMap.put(REQUEST_HEAD_CLIENT, sdkClient);
        headMap.put(REQUEST_HEAD_TITLECODE, titleCode);
        headMap.put(REQUEST_HEAD_AUTHORIZATION, authorization);
        headMap.put(REQUEST_HEAD_CONTENTTYPE, DATA_CONTENTTYPE);
        // These three keys start as null placeholders. register or setFriendCode fills the friend
        // code, login fills the token, and connect sets the digest per request, so getFriendCode
        // and getToken return null until then.
        headMap.put(REQUEST_HEAD_FRIENDCODE, null);
        headMap.put(REQUEST_HEAD_TOKEN, null);
        headMap.put(REQUEST_HEAD_DIGEST, null);
        sil.headCommonMap = headMap;

        return sil;
    }

    /**
     * Sets the log enable flag. Value true is print log message to System.out otherwise do nothing.
     */
    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /**
     * Use this method to set whether the CIS login account is used.
     * After set the mode, register, getNonce and login use the CIS api urls.
     * {@link #registerWithCISLogin} sets this mode itself.
     * Using by {@link #getCISUrl} method you can get web url for user login.
     */
    public void setCISLoginEnable(boolean enable) {
        cisLoginEnable = enable;
    }

    /**
     * Use this method to get whether the CIS login account is used.
     */
    public boolean isCISLoginEnabled() {
        return cisLoginEnable;
    }

    /**
     * Sets the connection timeout. Default value 15.
     */
    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    /**
     * Get a uuid from SIL Server.
     * SIL uuid/get api
     * @return The UUID which get from SIL Server.
     */
    public String getUUID() throws SILException {
        if(secretKey == null || secretKey.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_SECRETKEY);
        }

        // Every request works on a copy of headCommonMap, so per-call header changes never leak
        // into later requests. Only login and setFriendCode write to the shared map.
        Response response = connect(URL_GETUUID,
                new HashMap<String, String>(headCommonMap), null);
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {

            // The UUID is kept as the request code that login later sends.
            setRequestCode(response.bodyUUID);
            return response.bodyUUID;
        }
        else {
            // The server's result text becomes the exception message, and it may be null when no
            // Result field came back.
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /**
     * Register a user to SIL server.
     * SIL register api.
     * @param requestCode or CIS login token.
     * If you use CIS login, please using method {@link #setCISLoginEnable}
     * @return The Friend Code of the user.
     */
    public String register(String requestCode) throws SILException {
        // The request code is stored before the secret key check, so it is kept even if this call
        // then throws.
        setRequestCode(requestCode);
        if(secretKey == null || secretKey.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_SECRETKEY);
        }

        HashMap<String,String> headMap = new HashMap<String,String>(headCommonMap);

        String apiUrl = URL_REGISTER;
        Map<String,String> bodyMap = new HashMap<String, String>();
        bodyMap.put(REQUEST_BODY_REQUESTCODE, requestCode);
        // The request code is digested with secretKey here, while connect adds a separate header
        // digest over the whole body.
        bodyMap.put(REQUEST_BODY_DIGEST, Util.digest(requestCode, secretKey));
        // In CIS mode the same value is sent both as Request-Code and as Authentication-Token.
        if(isCISLoginEnabled()) {
            apiUrl = URL_CIS_REGISTER;
            bodyMap.put(REQUEST_BODY_AUTHENTICATION_TOKEN, requestCode);
        }

        Response response = connect(apiUrl, headMap, Util.toByteArrayMap(bodyMap));

        // An existing user counts as success too, and the friend code from the response is stored
        // in both cases.
        if(response.bodyResult != null
                && (response.bodyResult.equals(RESULT_OK)
                || response.bodyResult.equals(RESULT_USER_EXISTS))) {

            setFriendCode(response.bodyFriendCode);
            return response.bodyFriendCode;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /**
     * Register a user to SIL server by using cis token.
     * SIL register api.
     * if you want register a user by using CIS login service,please use this method.
     * @param loginUrlFirstToken is string authentication-token as a hex string,
     * or an url which ends with "token=<token>".
     * @return The Friend Code of the user.
     */
    public String registerWithCISLogin(String loginUrlFirstToken) throws SILException {
        String authenticationToken;
        // A bare hex token is used as is. Otherwise the input must be an http(s) address that ends
        // in token=<hex>, so any text after the token is rejected. For example, "...?token=ab12"
        // yields "ab12". A null argument throws NullPointerException.
        if(loginUrlFirstToken.matches("^[A-Fa-f0-9]+$")) {
            authenticationToken = loginUrlFirstToken;
        } else if(loginUrlFirstToken.matches("^https?://.+token=[A-Fa-f0-9]+$")) {
            Pattern pattern = Pattern.compile("token=([A-Fa-f0-9]+)$");
            Matcher matcher = pattern.matcher(loginUrlFirstToken);
            if(matcher.find()) {
                authenticationToken = matcher.group(1);
            } else {
                authenticationToken = null;
            }

        } else {
            authenticationToken = null;
        }

        if(authenticationToken == null) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_INVALID_TOKEN);
        }

        // CIS mode is switched on before register so the cuser endpoint is used. It stays on, so
        // later getNonce and login calls also use the CIS urls.
        setCISLoginEnable(true);
        return register(authenticationToken);
    }

    /**
     * Get a Nonce from SIL Server.
     * SIL getnonce api
     * @return The Nonce which get from SIL Server.
     */
    public byte[] getNonce() throws SILException {
        HashMap<String,String> headMap = new HashMap<String,String>(headCommonMap);
        // The server needs the friend code here, so register or setFriendCode must run first.
        headMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        String apiUrl;
        if(isCISLoginEnabled()) {
            apiUrl = URL_CIS_GETNONCE;
        } else {
            apiUrl = URL_GETNONCE;
        }

        Response response = connect(apiUrl, headMap, null);
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {
            // login() digests this stored nonce, so getNonce must succeed before login. Until then
            // the nonce is null.
            nonce = response.bodyNonce;
            return response.bodyNonce;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /**
     * Login to SIL Server.
     * SIL login api.
     * @return The token which get from SIL Server.
     */
    public String login() throws  SILException {
        if(secretKey == null || secretKey.length() == 0) {
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_NO_SECRETKEY);
        }

        Map<String,String> headMap = new HashMap<String,String>(headCommonMap);
        headMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        Map<String,String> bodyMap = new HashMap<String,String>();
        // The request code comes from getUUID or register, so one of them must run before login.
        bodyMap.put(REQUEST_BODY_REQUESTCODE, getRequestCode());
        // This uses the nonce from the most recent getNonce call, not a fresh one.
        bodyMap.put(REQUEST_BODY_DIGEST, Util.digest(nonce, secretKey));
        String apiUrl;
        if(isCISLoginEnabled()) {
            apiUrl = URL_CIS_LOGIN;
            bodyMap.put(REQUEST_BODY_AUTHENTICATION_TOKEN, getRequestCode());
        } else {
            apiUrl = URL_LOGIN;
        }
        Response response = connect(apiUrl, headMap, Util.toByteArrayMap(bodyMap));
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {

            // The token is stored in the shared header map, so every later request sends it and
            // connect includes it in the digest.
            headCommonMap.put(REQUEST_HEAD_TOKEN, response.bodyToken);
            return response.bodyToken;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }


    /**
     * Upload a common file to server.
     * SIL upload api.
     * @param filepath which Filepath on the host machine and include file name
     *                 e.g.: /sdcard/files/game/title/description.txt
     *
     * @return The ContentCode of the file, which is the index of the file on the server.
     */
    public String uploadCommonFile(String filepath) throws SILException {
        return uploadFile(filepath, null);
    }

    /**
     * Upload a common file to server.
     * SIL upload api.
     *
     * @param filename The filename which will be upload.
     *                 e.g.: description.txt
     * @param data     The buffer need upload to server.
     *
     * @return The ContentCode of the file, which is the index of the file on the server.
     */
    public String uploadCommonFile(String filename, byte[] data) throws SILException {
        return uploadFile(filename, data, null);
    }

    /**
     * Upload a friend file to server.
     * SIL upload api.
     *
     * @param filepath which Filepath on the host machine and include file name
     *                 e.g.: /sdcard/files/game/title/description.txt
     *
     * @return The ContentCode of the file, which is the index of the file on the server.
     */
    public String uploadMyFile(String filepath) throws SILException {
        return uploadFile(filepath, getFriendCode());
    }

    /**
     * Upload a Friend file to server.
     * SIL upload api.
     *
     * @param filename The filename which will be upload.
     *                 e.g.: description.txt
     *
     * @param data The buffer need upload to server.
     *
     * @return The ContentCode of the file, which is the index of the file on the server.
     */
    public String uploadMyFile(String filename, byte[] data) throws SILException {
        return uploadFile(filename, data, getFriendCode());
    }

    public String uploadFile(String filepath, String friendCode) throws SILException {
        File file = new File(filepath);
        if(file.exists() && file.isFile()) {
            // Only the last path element is sent as the name, so
            // "/sdcard/files/game/title/description.txt" is uploaded as "description.txt".
            return uploadFile(file.getName(), Util.byteArrayFromFile(filepath), friendCode);
        }

        else {
            log("File not exist or no file:" + filepath);
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_FILE_NOT_EXIST);
        }
    }

    /**
     * Upload a file to server.
     * SIL upload api.
     *
     * @param filename The filename which will be upload.
     *                 e.g.: description.txt
     * @param data     The buffer need upload to server.
     * @param friendCode Common file upload using this Friend Code is null.
     *
     * @return The ContentCode of the file, which is the index of the file on the server.
     */
    public String uploadFile(String filename, byte[] data, String friendCode)
            throws SILException {
        Map<String,String> headMap = new HashMap<String,String>(headCommonMap);
        // The header always carries the session's own friend code. The body friendCode picks the
        // target, and null means a common file.
        headMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        headMap.put(REQUEST_HEAD_TOKEN, getToken());

        Map<byte[], byte[]> bodyMap = new HashMap<byte[], byte[]>();
        try {
            bodyMap.put(REQUEST_BODY_FILENAME.getBytes(SIL_CHARSET), filename.getBytes(SIL_CHARSET));
            // A null friendCode leaves the Friend-Code field out, which marks a common file.
            if(friendCode != null) {
                bodyMap.put(REQUEST_BODY_FRIENDCODE.getBytes(SIL_CHARSET), friendCode.getBytes(SIL_CHARSET));
            }
            bodyMap.put(REQUEST_BODY_DATA.getBytes(SIL_CHARSET), data);
        } catch (UnsupportedEncodingException e) {
            log("UnsupportedEncodingException:" + filename);
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_OTHER_REASON);
        }
        Response response = connect(URL_UPLOAD, headMap, bodyMap);
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {

            return response.bodyContentCode;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /**
     * Download a friend file from server.
     * SIL download api.
     * @param filename specify the filename which you want to download
     * @param savePath the save destination of the file.
     *                 e.g.: /sdcard/files/game/title/
     * @param saveName the outside filename name which you want to give.
     * @return The result of saving file completed.
     */
    public boolean downloadMyFile(String filename, String savePath, String saveName) throws SILException {
        return downloadByFilename(filename, savePath, saveName, getFriendCode());
    }

    /**
     * Download a friend file from server.
     * SIL download api.
     * @param filename specify the filename which you want to download
     * @return The byte array of the downloaded file.
     */
    public byte[] downloadMyFile(String filename) throws SILException{
        return downloadByFilename(filename, getFriendCode());
    }

    /**
     * Download a common file from server.
     * SIL download api.
     * @param filename specify the filename which you want to download
     * @param savePath specify the directory to save the file.
     * @param saveName specify file name which you want to give to downloaded file.
     * @return The result of downloaded file complete.
     */
    public boolean downloadCommonFile(String filename, String savePath, String saveName) throws SILException{
        return downloadByFilename(filename, savePath, saveName, null);
    }

    /**
     * Download a common file from server.
     * SIL download api.
     * @param filename specify the filename which you want to download
     * @return The byte array of the downloaded file.
     */
    public byte[] downloadCommonFile(String filename) throws SILException{
        return downloadByFilename(filename, null);
    }

    public boolean downloadByFilename(String filename, String savePath, String saveName,
                                      String friendCode) throws SILException {
        byte[] data =  downloadByFilename(filename, friendCode);
        // A null body yields false without writing any file.
        if (data != null) {
            // savePath and saveName are joined with '/', so a savePath that ends in "/" gives a
            // double slash, as in "/sdcard/files/game/title//a.txt".
            return Util.writeToFile(savePath + '/' + saveName, data);
        }
        return false;
    }

    public byte[] downloadByFilename(String filename, String friendCode) throws SILException{
        Map<String,String> headMap = new HashMap<String,String>(headCommonMap);
        headMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        headMap.put(REQUEST_HEAD_TOKEN, getToken());

        Map<String,String> bodyMap = new HashMap<String,String>();
        bodyMap.put(REQUEST_BODY_FILENAME, filename);
        if(friendCode != null) bodyMap.put(REQUEST_BODY_FRIENDCODE, friendCode);

        Response response = connect(URL_DOWNLOAD, headMap, Util.toByteArrayMap(bodyMap));
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {

            return response.bodyData;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /**
     * Download a file from server by using contentcode.
     * SIL download api.
     * @param contentcode, use contentcode for search the file you want to download.
     * @param savePath specify the directory to save the file.
     * @param saveName specify file name which you want to give to downloaded file.
     * @return The result of downloaded file complete.
     */
    public boolean downloadByContentcode(String contentcode, String savePath, String saveName) throws SILException{
        Map<String,String> headMap = new HashMap<String,String>(headCommonMap);
        headMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        headMap.put(REQUEST_HEAD_TOKEN, getToken());

        Map<String,String> bodyMap = new HashMap<String,String>();
        bodyMap.put(REQUEST_BODY_CONTENTCODE, contentcode);

        Response response = connect(URL_DOWNLOAD, headMap, Util.toByteArrayMap(bodyMap));
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {
            return Util.writeToFile(savePath + '/' + saveName, response.bodyData);
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /** Customize the request and response. */
    public void startCustomizeRequest() {
        // The headers are snapshotted here, so a token or friend code set after this call is not
        // used by the customized request.
        headCustomizeMap = new HashMap<String, String>(headCommonMap);
        headCustomizeMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        headCustomizeMap.put(REQUEST_HEAD_TOKEN, getToken());

        bodyCustomizeMap = new HashMap<byte[], byte[]>();
    }

    /** Customize the request and response. */
    public void addCustomizeRequestBody(String key, byte[] value) throws SILException {
        try {
            // Because of the identity keys, adding the same key twice sends it twice.
            // startCustomizeRequest must have run first, or bodyCustomizeMap is still null.
            bodyCustomizeMap.put(key.getBytes(SIL_CHARSET), value);
        } catch (UnsupportedEncodingException e) {
            log("UnsupportedEncodingException");
            throw SILExceptionFactory.newSILException(SILEXCEPTION_MESSAGE_OTHER_REASON);
        }
    }

    /** Customize the request and response. */
    public void sendAndReceiveCustomizeRequest(String apiUrl) throws SILException {
        responseCustomizeRequest = connect(apiUrl, headCustomizeMap, bodyCustomizeMap);
        if(responseCustomizeRequest.bodyResult == null
                || !responseCustomizeRequest.bodyResult.equals(RESULT_OK)) {
            throw SILExceptionFactory.newSILException(responseCustomizeRequest.bodyResult);
        }
    }

    /** Customize the request and response. */
    public byte[] customizeRequestResponseBody(String key) throws SILException {
        // Only valid after sendAndReceiveCustomizeRequest has succeeded. "Data" comes from
        // bodyData and every other key from bodyOther.
        if(key.equals(RESPONSE_BODY_DATA)) {
            return responseCustomizeRequest.bodyData;
        }
        else {
            return responseCustomizeRequest.bodyOther.get(key);
        }
    }

    /** Customize the request and response. */
    public void finishCustomizeRequest() {
        // The next customized request must start again with startCustomizeRequest.
        headCustomizeMap = null;
        bodyCustomizeMap = null;
        responseCustomizeRequest = null;
    }

    /** Gets the (friend) file property. */
    public SILFileProperty getMyFileProperty(String filename) throws SILException {
        return getPropertyByFilename(filename, getFriendCode());
    }

    /** Gets the common file property. */
    public SILFileProperty getCommonFileProperty(String filename) throws SILException {
        return getPropertyByFilename(filename, null);
    }

    public SILFileProperty getPropertyByFilename(String filename, String friendCode)
            throws SILException {
        Map<String,String> headMap = new HashMap<String ,String>(headCommonMap);
        headMap.put(REQUEST_HEAD_FRIENDCODE,getFriendCode());
        headMap.put(REQUEST_HEAD_TOKEN,getToken());

        Map<String,String> bodyMap = new HashMap<String ,String>();
        bodyMap.put(REQUEST_BODY_FILENAME,filename);
        if(friendCode!=null)
            bodyMap.put(REQUEST_BODY_FRIENDCODE,friendCode);

        Response response = connect(URL_GETPROPERTIES,headMap,Util.toByteArrayMap(bodyMap));
        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {
            // Integer.parseInt throws NumberFormatException, not SILException, when the size or
            // count field is missing or not numeric.
            return new SILFileProperty(Integer.parseInt(response.bodyFileSize), response.bodyContentCode,
                    Integer.parseInt(response.bodyDownloadCount));
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /** Gets the (friend) file property by using contentCode*/
    public SILFileProperty getPropertyByContentcode(String contentCode) throws SILException {
        Map<String,String> headMap = new HashMap<String ,String>(headCommonMap);
        headMap.put(REQUEST_HEAD_FRIENDCODE,getFriendCode());
        headMap.put(REQUEST_HEAD_TOKEN,getToken());

        Map<String,String> bodyMap = new HashMap<String ,String>();
        bodyMap.put(REQUEST_BODY_CONTENTCODE, contentCode);
        Response response = connect(URL_GETPROPERTIES,headMap,Util.toByteArrayMap(bodyMap));

        if(response.bodyResult != null && response.bodyResult.equals(RESULT_OK)) {
            return new SILFileProperty(Integer.parseInt(response.bodyFileSize), response.bodyContentCode,
                    Integer.parseInt(response.bodyDownloadCount));
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }


    /** Delete the (friend) file */
    public boolean deleteMyFile(String filename) throws SILException {
        return deleteByFilename(filename, getFriendCode());
    }

    /** Delete the common file*/
    public boolean deleteCommonFile(String filename) throws SILException {
        return deleteByFilename(filename, null);
    }

    public boolean deleteByFilename(String filename, String friendCode) throws SILException {
        Map<String,String> headMap = new HashMap<String ,String>(headCommonMap);
        headMap.put(REQUEST_HEAD_FRIENDCODE, getFriendCode());
        headMap.put(REQUEST_HEAD_TOKEN, getToken());

        Map<String,String> bodyMap = new HashMap<String ,String>();
        bodyMap.put(REQUEST_BODY_FILENAME,filename);
        if(friendCode!=null) bodyMap.put(REQUEST_BODY_FRIENDCODE,friendCode);

        Response response = connect(URL_DELETE, headMap, Util.toByteArrayMap(bodyMap));
        if(response.bodyResult != null
                && response.bodyResult.equals(RESULT_OK)) {
            return true;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }


    /** Delete the (friend) file by using Contentcode */
    public boolean deleteByContentcode(String friendCode, String contentCode) throws SILException {
        Map<String,String> headMap = new HashMap<String ,String>(headCommonMap);
        // Unlike the other file calls, the header here carries the caller's friendCode instead of
        // the session's own.
        headMap.put(REQUEST_HEAD_FRIENDCODE, friendCode);
        headMap.put(REQUEST_HEAD_TOKEN, getToken());

        Map<String,String> bodyMap = new HashMap<String ,String>();
        bodyMap.put(REQUEST_BODY_CONTENTCODE, contentCode);

        Response response = connect(URL_DELETE, headMap, Util.toByteArrayMap(bodyMap));
        if(response.bodyResult != null
                && response.bodyResult.equals(RESULT_OK)) {
            return true;
        }
        else {
            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    /** Use the cis login, getUrl is for user login. When login service is complete,
     * service return url has the param "Token" include like this url "https://<SIL-SERVER>/auth/login?token=<token>"
     * for register user
     * */
    public String getCISUrl() throws SILException {
        HashMap<String,String> headMap = new HashMap<String,String>(headCommonMap);
        Response response = connect(URL_GETAUTHURL, headMap, null);
        if(response.bodyResult != null
                && response.bodyResult.equals(RESULT_OK)) {
            return response.bodyUrl;
        }
        else {

            throw SILExceptionFactory.newSILException(response.bodyResult);
        }
    }

    // The token which get from SILServer for (friend)file operation
    public String getToken() { return headCommonMap.get(REQUEST_HEAD_TOKEN); }

    // Use the method if you want get Friend Code string which used in SIL
    public String getFriendCode() {
        return headCommonMap.get(REQUEST_HEAD_FRIENDCODE);
    }

    // Use the method if you want to write the Friend Code which saved your application file.
    public void setFriendCode(String friendcode) {
        headCommonMap.put(REQUEST_HEAD_FRIENDCODE, friendcode);
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    private Response connect(String apiUrl, Map<String, String> headMap,
                             Map<byte[], byte[]> bodyMap) throws SILException {
        // site and apiUrl are joined with no separator, and paths like "user/login" have no
        // leading slash, so site must end with "/".
        Request request = Request.newInstance(site + apiUrl);
        if (headMap != null) {
            request.setHead(headMap);
        }
        if (bodyMap != null) {
            request.setBody(bodyMap);
        }

        // The digest header is computed from the final body, the current token and secretKey, so
        // it has to come after setHead and setBody. It overwrites the null placeholder that every
        // copied header map carries.
        request.putHead(REQUEST_HEAD_DIGEST,Util.digest(request.getBody(),getToken(),secretKey));
        log(request.toString());

        Response response = Response.executeAndParse(request, connectionTimeout, sslCheck);
        log(response.toString());

        return response;
    }

    private void log(String text) {
        if (logEnable) {
            System.out.println(text);
        }
    }

}
