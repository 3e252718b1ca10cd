/*
 * Holds at most one listener of each kind plus an argument list, and dispatch() forwards one event
 * to one of them. The setters can run in any order before dispatch(), and clear() drops all three
 * references so the same instance can be reused.
 */
package com.jalbevex.texttospeecheng;

/**
 * EventDispatcher 类用于管理事件的分发
 * 该类能够处理无参数和带参数的两种事件监听器，并根据设置的监听器类型来分发事件
 */
public class EventDispatcher {

    // 无参数事件监听器接口
    public interface NoArgListener {
        /**
         * 当事件发生时调用此方法
         */
        void onEvent();
    }

    // 带参数事件监听器接口
    public interface ResultListener {
        /**
         * 当事件发生时调用此方法，并传入相关参数
         * @param args 存储事件参数的ArgList对象
         */
        void onEvent(FileUtils.ArgList<Object> args);
    }

    // 用于存储无参数事件监听器的变量
    NoArgListener noArgListener;
    // 用于存储带参数事件监听器的变量
    ResultListener resultListener;
    // 用于存储事件参数的变量
    FileUtils.ArgList<Object> payload;

    /**
     * 清除所有监听器和相关参数
     */
    public void clear() {
        noArgListener = null;
        resultListener = null;
        payload = null;
    }

    /**
     * 设置无参数事件监听器
     * @param listener 要设置的无参数事件监听器
     */
    public void setListener(NoArgListener listener) {
        this.noArgListener = listener;
    }

    /**
     * 设置带参数事件监听器
     * @param listener 要设置的带参数事件监听器
     */
    public void setListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * 设置事件参数
     * @param args 要设置的事件参数
     */
    public void setPayload(FileUtils.ArgList<Object> args) {
        payload = args;
    }

    /**
     * 分发事件，根据设置的监听器类型调用相应的回调方法
     */
    public void dispatch() {
        // The no-argument listener wins when both are set, so the result listener runs only when
        // none is present. It gets the payload last set, which is null after clear() or if
        // setPayload was never called.
        if (noArgListener != null) {
            // 如果设置了无参数事件监听器，则调用该监听器
            noArgListener.onEvent();
        } else if (resultListener != null) {
            // 如果设置了带参数事件监听器，则调用该监听器并传入参数
            resultListener.onEvent(payload);
        }
    }
}
