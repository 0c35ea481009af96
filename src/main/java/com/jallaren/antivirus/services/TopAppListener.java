package com.jallaren.antivirus.services;

/**
 * Listeners with a higher getPriority are called first.
 */
public interface TopAppListener {
    /**
     * android app package名称
     *
     * @param packageName
     */
    void onTopAppChanged(String packageName);

    /**
     * 返回监听接口的优先级，优先级从高到低
     */
    int getPriority();

}
