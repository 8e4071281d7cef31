/*
 * Constant strings the SIL client uses by implementing this interface: API paths, request and
 * response field names, server result codes and exception messages. connect joins the site and a
 * path with nothing between them, so the site must end with its own separator.
 */
package com.valvirio.sil;

/**
 * Constants which use in SIL SDK, should not to modify.
 */
public interface SILConstants {

    /**
     * Charset used to turn body keys, file names and friend codes into bytes for uploads and
     * custom requests; this ISO-8859-1 alias maps each character below 256 to one byte.
     */
    String SIL_CHARSET = "8859_1";


    /** Constants for Url */
    // uuid operation
    String URL_GETUUID = "uuid/get";

    // user operation
    String URL_GETNONCE = "user/getnonce";
    String URL_REGISTER = "user/register";
    String URL_LOGIN = "user/login";
    String URL_GETUSERINFO = "funk/getuserinfo";

    // CIS operation
    String URL_GETAUTHURL = "cis/getauthurl";
    /**
     * register, getNonce and login use these cuser/ paths instead of the user/ ones while CIS
     * login mode is enabled.
     */
    String URL_CIS_GETNONCE = "cuser/getnonce";
    String URL_CIS_LOGIN = "cuser/login";
    String URL_CIS_REGISTER = "cuser/register";

    // file operation
    String URL_UPLOAD = "file/upload";
    String URL_DOWNLOAD = "file/download";
    String URL_GETPROPERTIES = "file/getproperties";
    String URL_DELETE = "file/delete";


    /** Constants for Request Head Elements */
    String REQUEST_HEAD_VERSION = "X-Sil-Version";
    String REQUEST_HEAD_CLIENT = "X-Sil-Client";
    String REQUEST_HEAD_TITLECODE = "X-Sil-Title-Code";
    String REQUEST_HEAD_AUTHORIZATION = "Authorization";
    String REQUEST_HEAD_CONTENTTYPE = "Content-Type";
    /**
     * Starts null in newInstance; register stores the returned friend code under this key, and
     * file calls copy it into each request.
     */
    String REQUEST_HEAD_FRIENDCODE = "X-Sil-Friend-Code";
    /**
     * login fills this from the response token; getToken reads it back, and connect feeds it into
     * the digest of every request.
     */
    String REQUEST_HEAD_TOKEN = "X-Sil-Token";
    /**
     * Only a placeholder in newInstance; connect overwrites it on each request with a digest of
     * the body, token and secret key.
     */
    String REQUEST_HEAD_DIGEST = "X-Sil-Digest";

    /** Constants for Request Body Elements */
    String REQUEST_BODY_REQUESTCODE = "Request-Code";
    String REQUEST_BODY_DIGEST = "Digest";
    String REQUEST_BODY_AUTHENTICATION_TOKEN = "Authentication-Token";
    String REQUEST_BODY_CONTENTCODE = "Content-Code";
    String REQUEST_BODY_FILENAME = "File-Name";
    String REQUEST_BODY_FRIENDCODE = "Friend-Code";
    String REQUEST_BODY_DATA = "Data";

    /** Constants for Response Head Elements */
    String RESPONSE_HEAD_TOKEN = "X-Sil-Token";
    String RESPONSE_HEAD_CONTROLLERSTATUS = "X-Sil-Controller-Status";

    /** Constants for Response Body Elements */
    String RESPONSE_BODY_RESULT = "Result";
    String RESPONSE_BODY_FRIENDCODE = "Friend-Code";
    String RESPONSE_BODY_NONCE = "Nonce";
    String RESPONSE_BODY_TOKEN = "Token";
    String RESPONSE_BODY_URL = "Url";
    String RESPONSE_BODY_CONTENTCODE = "Content-Code";
    String RESPONSE_BODY_UUID = "UUID";
    /**
     * customizeRequestResponseBody returns the parsed data for this key and looks up any other key
     * among the remaining response fields.
     */
    String RESPONSE_BODY_DATA = "Data";
    String RESPONSE_BODY_DOWNLOADCOUNT = "Download-Count";
    String RESPONSE_BODY_FILESIZE = "File-Size";

    /** Constants for Result */
    String RESULT_OK = "OK";
    String RESULT_USER_NOT_EXIST = "USER_NOT_EXIST";
    String RESULT_FILE_NOT_EXIST = "FILE_NOT_EXIST";
    String RESULT_USER_EXISTS = "USER_EXISTS";
    String RESULT_INVALID_TITLE = "INVALID_TITLE";
    String RESULT_UNSUPPORTED_VERSION = "UNSUPPORTED_VERSION";
    String RESULT_UNSUPPORTED_CLIENT = "UNSUPPORTED_CLIENT";
    String RESULT_INTERNAL_ERROR = "INTERNAL_ERROR";
    String RESULT_OTEHR_CLIENT = "OTEHR_CLIENT";
    String RESULT_INVALID_DATA = "INVALID_DATA";

    /** Content type of the SIL request body */
    String DATA_CONTENTTYPE = "application/octet-stream";

    /** The Constants for exceptions which are important information when error occurred. */
    String SILEXCEPTION_MESSAGE_NO_SITE = "NO_SITE";
    String SILEXCEPTION_MESSAGE_NO_VERSION = "NO_VERSION";
    String SILEXCEPTION_MESSAGE_NO_CLIENT = "NO_CLIENT";
    String SILEXCEPTION_MESSAGE_NO_TITLECODE = "NO_TITLECODE";
    String SILEXCEPTION_MESSAGE_NO_SECRETKEY = "NO_SECRETKEY";
    String SILEXCEPTION_MESSAGE_OTHER_REASON = "OTHER_REASON";
    String SILEXCEPTION_MESSAGE_FILE_NOT_EXIST = "FILE_NOT_EXIST";
    String SILEXCEPTION_MESSAGE_INVALID_TOKEN = "INVALID_TOKEN";

}
