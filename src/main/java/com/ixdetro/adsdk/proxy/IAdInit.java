package com.ixdetro.adsdk.proxy;

import com.ixdetro.adsdk.config.JConf;

/**
 * Extended by each ad-type proxy. Each implementation picks its own platform entries out of JConf.
 */
public interface IAdInit {
    /**
     *
     * 初始化方法，用于集成广告平台的初始化时，获取子id数组，调用广告平台的接口从而实现初始化
     * a initial method for ad platform  initing
     *
     * @param config  广告数据 JConf实体对象 consist of ad params
     */
    void init(JConf config);
}
