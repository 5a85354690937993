package com.elberex.plugin;

/**
 * A share plugin (ShareWeiXin, ShareWeibo), as ShareWrapper.onShareResult takes it.
 */
public interface InterfaceShare {
}
