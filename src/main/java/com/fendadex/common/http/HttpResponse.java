package com.fendadex.common.http;

/**
 * The servers' answer: {"code":200,"msg":"...","data":{...},"time":...}. Code 200 is success
 * (see HttpResponseConverterFactory); a refreshed login comes back in authorization.
 */
public class HttpResponse<T> {
    public static final int CODE_SUCCESS = 200;

    // a success unless the answer says otherwise: the converter builds one for a success that carries no data
    private int code = CODE_SUCCESS;
    private String msg;
    private T data;
    private long time;
    private String authorization;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public String getAuthorization() {
        return authorization;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", msg='" + msg + "', data=" + data + ", time=" + time + "}";
    }
}
