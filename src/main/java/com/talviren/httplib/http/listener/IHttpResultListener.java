/*
 * Declares the success callback that subclasses implement, and the four error kinds, each carrying
 * the user-facing text that HttpResultListener shows in its toast.
 */
package com.talviren.httplib.http.listener;

public interface IHttpResultListener<T> {

    public void onResultSuccess(String resultValue,T result);

    enum  ErrorStatus {

        OTHER_EXCEPTION("检查到错误异常\n请联系管理员"),
        HTTP_UNCONNECT("当前网络不可用\n请检查网络设置"),
        HTTP_EXCEPTION("当前网络异常\n请检查网络设置"),DATA_EXCEPTION("当前数据异常\n请联系管理员");

        /**
         * The text includes a line break, so the toast shows it on two lines.
         */
        private final String message;

        ErrorStatus(String message){
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
