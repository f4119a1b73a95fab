/*
 * Mutable request record: HttpUtil fills url, entity, parser and listener, then writes outObject
 * or errorMsg before handing the task to the listener.
 */
package com.prilador.sdk.net;

import org.apache.http.entity.StringEntity;

/**
 * HttpUtil 队列中的一个请求及其结果
 */
public class TaskEntity {

    public interface OnResultListener {
        void onResult(Object o);

        void onError(Object o);
    }

    /** 在后台线程把返回内容转换为 outObject */
    public interface Parser {
        Object parse(byte[] body) throws Exception;
    }

    public static class ErrorMsg {
        public String errorMessage;
    }

    public int taskId;
    public String url;
    public StringEntity entity;
    public Parser parser;
    public OnResultListener listener;
    public Object outObject;
    /**
     * Created up front so that a failure can set errorMessage without a null check.
     */
    public ErrorMsg errorMsg = new ErrorMsg();
}
