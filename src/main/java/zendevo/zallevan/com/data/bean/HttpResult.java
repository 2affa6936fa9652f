/*
 * Generic response envelope holding a numeric result code, a message and a typed data payload.
 */
package zendevo.zallevan.com.data.bean;

/**
 * 所有http返回数据格式
 */
public abstract class HttpResult<T> {
    public int resultCode;
    public String resultMessage;
    public T data;

}
